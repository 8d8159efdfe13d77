/*
 * A node of the A* search. It holds a copy of the board, the position of the blank, the step count
 * g and the Manhattan heuristic h, and it links back to its parent so the path can be rebuilt.
 * States order by f = g + h for the priority queue. Equality and hashing use only the board
 * contents, so the same layout reached by different paths counts as one visited state.
 */
package com.dravorio.model;

import java.util.Arrays;

public class PuzzleState implements Comparable<PuzzleState> {
    private final int[] board;
    private final int size;
    private final int blankPos;

    // g = numero de pasos desde el inicio.
    private final int g;
    // h = Manhattan distance
    private int h;

    // Para reconstruir la ruta
    private final PuzzleState previousState;

    public PuzzleState(int[] board, int size, int g, PuzzleState previous) {
        // The board is copied, so later changes to the caller's array do not affect this state.
        this.board = Arrays.copyOf(board, board.length);
        this.size = size;
        this.g = g;
        this.previousState = previous;

        // Donde esta el vacio? es importante para sacar los movimientos.
        int blank = -1;
        for (int i = 0; i < board.length; i++) {
            if (board[i] == 0) {
                blank = i;
                break;
            }
        }
        this.blankPos = blank;

        calculateHeuristic();
    }

    private void calculateHeuristic() {
        this.h = 0;
        for (int i = 0; i < board.length; i++) {
            int val = board[i];
            if (val == 0)
                continue; // no contamos el vacio.

            // Donde deberia estar segun su valor?
            int targetR = (val - 1) / size;
            int targetC = (val - 1) % size;

            // Donde está ahora?
            int currentR = i / size;
            int currentC = i % size;

            // Manhattan distance.
            h += Math.abs(targetR - currentR) + Math.abs(targetC - currentC);
        }
    }

    // f(n) = g(n) + h(n)
    public int getF() {
        return g + h;
    }

    public int getG() {
        return g;
    }

    public int getH() {
        return h;
    }

    public boolean isGoal() {
        // h is 0 only when every tile is in its target cell, which leaves the blank in the last
        // cell.
        return this.h == 0;
    }

    public int[] getBoard() {
        return board;
    }

    public int getSize() {
        return size;
    }

    public int getBlankPos() {
        return blankPos;
    }

    public PuzzleState getPreviousState() {
        return previousState;
    }

    @Override
    public int compareTo(PuzzleState other) {
        // Only f is compared, so two different boards with the same f compare as 0.
        return Integer.compare(this.getF(), other.getF());
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null || getClass() != obj.getClass())
            return false;
        PuzzleState other = (PuzzleState) obj;
        // g, size and parent are ignored here, so only the layout counts.
        return Arrays.equals(board, other.board);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(board);
    }
}
