package com.dravorio.model;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.PriorityQueue;

/**
 * Plain A* over board states ordered by f = g + Manhattan h; the returned path runs from the start
 * state to the goal.
 */
public class AStarSolver {

    /*
    El flujo:
     1. Metemos el estado actual a la cola de prioridad.
     2. Sacamos el mas prometedor (menor f).
     3. Si es la solucion, reconstruimos el camino hacia atras y lo devolvemos.
     4. Si no, lo marcamos como visitado y generamos sus vecinos (movimientos posibles).
     5. Metemos los vecinos nuevos a la cola y repetimos.*/

    public List<PuzzleState> solve(PuzzleState start) {
        // Ties in f are broken in no fixed order by PriorityQueue.
        var open = new PriorityQueue<PuzzleState>();
        var closed = new HashSet<PuzzleState>();

        open.add(start);

        // Parar, Mezclar o cambiar de tamaño interrumpen el hilo; la busqueda se corta ahi.
        while (!open.isEmpty() && !Thread.currentThread().isInterrupted()) {
            PuzzleState current = open.poll();

            if (current.isGoal()) {
                return reconstructPath(current);
            }

            // Closed membership uses board equality only, so a board reached again by a longer
            // path is skipped.
            closed.add(current);

            for (PuzzleState child : getNeighbors(current)) {
                if (closed.contains(child))
                    continue;
                // No se comprueba si el hijo ya esta en open con un costo menor;
                // PriorityQueue no permite buscar facil.
                open.add(child);
            }
        }

        // Only reached when every reachable board was explored without finding the goal, e.g. an
        // unsolvable start, or when the thread was interrupted.
        return null;
    }

    private List<PuzzleState> reconstructPath(PuzzleState end) {
        var path = new ArrayList<PuzzleState>();
        var state = end;

        while (state != null) {
            path.add(state);
            state = state.getPreviousState();
        }

        // Parent links run goal to start, so the list is reversed to start first.
        Collections.reverse(path);
        return path;
    }

    public List<PuzzleState> getNeighbors(PuzzleState state) {
        var neighbors = new ArrayList<PuzzleState>();

        int[] currentBoard = state.getBoard();
        int size = state.getSize();
        int blankIdx = state.getBlankPos();

        // Costo un movimiento mas (g + 1)
        int newG = state.getG() + 1;

        // Fila y columna del vacio en el grid
        int r = blankIdx / size;
        int c = blankIdx % size;

        // Verificar los 4 movimientos posibles
        // Arriba
        if (r > 0)
            neighbors.add(createState(currentBoard, size, newG, blankIdx, r - 1, c, state));
        // Abajo
        if (r < size - 1)
            neighbors.add(createState(currentBoard, size, newG, blankIdx, r + 1, c, state));
        // Izquierda
        if (c > 0)
            neighbors.add(createState(currentBoard, size, newG, blankIdx, r, c - 1, state));
        // Derecha
        if (c < size - 1)
            neighbors.add(createState(currentBoard, size, newG, blankIdx, r, c + 1, state));

        return neighbors;
    }

    private PuzzleState createState(int[] parentBoard, int size, int newG, int blankIdx, int newR, int newC,
            PuzzleState previousState) {
        // The tile at (newR, newC) slides into the blank; the blank moves there.
        int swapIdx = (newR * size) + newC;
        int[] newBoard = Arrays.copyOf(parentBoard, parentBoard.length);

        // EL swap
        newBoard[blankIdx] = newBoard[swapIdx];
        newBoard[swapIdx] = 0;

        // PuzzleState copies the array again and computes h for the new board.
        return new PuzzleState(newBoard, size, newG, previousState);
    }
}
