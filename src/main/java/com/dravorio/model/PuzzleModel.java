package com.dravorio.model;

/**
 * MODEL
 * Contiene el estado del tablero (array), el tamaño (size) y las reglas del
 * juego.
 */
public class PuzzleModel {

    private int size;
    private int[] board; // N*N; 0 es el espacio vacio.
    private int moves;
    private boolean isSolved;

    public PuzzleModel(int size) {
        this.size = size;
        this.board = new int[size * size];
        reset(); // Resuelto inicial
    }

    public void setSize(int size) {
        this.size = size;
        // A new array is needed because the length changes with the size.
        this.board = new int[size * size];
        reset();
    }

    /**
     * Crea el tablero resuelto (1, 2, ..., 0) sin mezclar.
     */
    public void reset() {
        // Builds 1..N*N-1 then the blank, e.g. 3x3 gives 1..8 and 0 at index 8.
        for (int i = 0; i < board.length - 1; i++) {
            board[i] = i + 1;
        }
        board[board.length - 1] = 0; // El vacio va al final
        moves = 0;
        isSolved = true;
    }

    /**
     * Mezcla el tablero completamente.
     * Asegura que el tablero resultante SEA soluble.
     */
    public void shuffle() {
        java.util.List<Integer> tiles = new java.util.ArrayList<>();
        for (int i = 0; i < board.length; i++)
            tiles.add(board[i]);

        boolean solvable = false;
        // Retries until the order is both solvable and not already solved, so shuffle never
        // returns the goal board.
        while (!solvable || checkWinCondition(tiles.stream().mapToInt(i -> i).toArray())) {
            // Mezcla garantizando solubilidad
            java.util.Collections.shuffle(tiles);
            solvable = isSolvable(tiles.stream().mapToInt(i -> i).toArray());
        }

        // Copiar de vuelta
        for (int i = 0; i < board.length; i++)
            board[i] = tiles.get(i);
        moves = 0;
        // Safe to set false because the loop rejected the solved order.
        isSolved = false;
    }

    /**
     * Verifica si el puzzle es soluble bajo reglas de tamaño (impar o par).
     * Basado en:
     * - Grid Impar: Inversiones pares.
     * - Grid Par: Fila del vacío (desde abajo) + Inversiones.
     */
    private boolean isSolvable(int[] arr) {
        int inversions = countInversions(arr);

        // Encontrar fila del vacío (0-indexed desde arriba)
        int rowOfZero = -1;
        for (int i = 0; i < arr.length; i++) {
            if (arr[i] == 0) {
                // Uses the model's current size, so it must match the array length being tested.
                rowOfZero = i / size; // Fila desde arriba
                break;
            }
        }
        // Desde abajo
        int rowFromBottom = size - 1 - rowOfZero;

        // Odd width: a move never changes inversion parity, so even inversions are required.
        if (size % 2 != 0) {
            // Grid ancho impar: Resoluble si inversiones par
            return inversions % 2 == 0;
        } else {
            // Grid ancho par:
            // Si vacío en fila par contando desde abajo en base 1 (2, 4..) -> inversiones debe ser IMPAR
            // Si vacío en fila impar contando desde abajo en base 1 (1, 3..) -> inversiones debe ser PAR
            // Nota: 0-indexed fila: 0 (ultima), 1 (penultima)...
            if (rowFromBottom % 2 != 0)
                return inversions % 2 != 0;
            else
                return inversions % 2 == 0;
        }
    }

    /**
     * Cuenta el número de pares (a antes que b) donde a > b,
     * ignorando el vacío.
     */
    private int countInversions(int[] arr) {
        int count = 0;
        for (int i = 0; i < arr.length - 1; i++) {
            for (int j = i + 1; j < arr.length; j++) {
                // The blank is skipped, e.g. 2,1,3 with 0 anywhere has one inversion.
                if (arr[i] != 0 && arr[j] != 0 && arr[i] > arr[j]) {
                    count++;
                }
            }
        }
        return count;
    }

    /**
     * Intenta mover la pieza en 'index' al vacío.
     * Retorna True si se hizo el movimiento, False si no (inválido).
     */
    public boolean moveTile(int index) {
        // Once solved, no moves are accepted until shuffle or setSize.
        if (isSolved)
            return false;

        // Buscar posición del vacío
        int emptyIndex = -1;
        for (int i = 0; i < board.length; i++) {
            if (board[i] == 0) {
                emptyIndex = i;
                break;
            }
        }

        // ¿Es adyacente en el grid bidimensional?
        if (canMove(index, emptyIndex)) {
            // Intercambio
            board[emptyIndex] = board[index];
            board[index] = 0;
            moves++;
            isSolved = checkWinCondition(board);
            return true;
        }
        return false;
    }

    /**
     * Verifica adyacencia en grid basado en índices lineales.
     * Ej en 4x4:
     * 0, 1, 2, 3
     * 4, 5, 6, 7
     * 8, 9, 10, 11
     * 12, 13, 14, 15
     */
    private boolean canMove(int idx1, int idx2) {
        // Row and column are compared separately so index 2 and 3 in 3x3 are not adjacent across
        // rows.
        int r1 = idx1 / size, c1 = idx1 % size;
        int r2 = idx2 / size, c2 = idx2 % size;

        // Misma columna y filas adyacentes?
        if (Math.abs(r1 - r2) == 1 && c1 == c2)
            return true;
        // Misma fila y columnas adyacentes?
        if (Math.abs(c1 - c2) == 1 && r1 == r2)
            return true;

        return false;
    }

    private boolean checkWinCondition(int[] currentBoard) {
        for (int i = 0; i < currentBoard.length - 1; i++) {
            if (currentBoard[i] != i + 1)
                return false;
        }
        // The blank must be last; the loop already fixed every other cell.
        return currentBoard[currentBoard.length - 1] == 0;
    }

    /**
     * Actualiza el tablero con un array desde el solucionador A*.
     */
    public void updateBoardFromAStar(int[] newBoard) {
        // The model now holds the solver's array directly; later moveTile calls write into it.
        this.board = newBoard;
        this.isSolved = checkWinCondition(this.board);
    }

    public int[] getBoard() {
        // Returns the live array, not a copy.
        return board;
    }

    public int getSize() {
        return size;
    }

    public int getMoves() {
        return moves;
    }

    public boolean isSolved() {
        return isSolved;
    }
}
