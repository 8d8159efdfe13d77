/*
 * Checks the rules behind the game's tasks. Repeated shuffles of the model must give boards that
 * A* can solve (3x3), or that keep the 15-puzzle parity (4x4). The solver must return a shortest
 * legal path from a known hard board, and null for an unsolvable one.
 */
package com.dravorio.model;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * Reglas sobre las que descansan las tareas: mezcla soluble y camino optimo de A*.
 */
class PuzzleRulesTest {

    private final AStarSolver solver = new AStarSolver();

    @Test
    void shuffledThreeByThreeIsSolvedByAStar() {
        PuzzleModel model = new PuzzleModel(3);
        for (int i = 0; i < 20; i++) {
            model.shuffle();
            assertNotNull(solver.solve(new PuzzleState(model.getBoard(), 3, 0, null)));
        }
    }

    @Test
    void shuffledFourByFourKeepsFifteenPuzzleInvariant() {
        PuzzleModel model = new PuzzleModel(4);
        for (int i = 0; i < 50; i++) {
            model.shuffle();
            int[] b = model.getBoard();
            int inversions = 0, gap = 0;
            for (int x = 0; x < b.length; x++) {
                if (b[x] == 0)
                    gap = x;
                // Pairs involving the gap (0) are skipped, so only tile order counts.
                for (int y = x + 1; y < b.length; y++)
                    if (b[x] != 0 && b[y] != 0 && b[x] > b[y])
                        inversions++;
            }
            // Resoluble si inversiones + fila del vacio desde abajo (base 0) es par.
            assertEquals(0, (inversions + 3 - gap / 4) % 2);
        }
    }

    @Test
    void solverReturnsShortestPathFromStartToGoal() {
        // Uno de los tableros 3x3 mas dificiles: 31 movimientos como minimo.
        int[] start = { 8, 6, 7, 2, 5, 4, 3, 0, 1 };
        List<PuzzleState> path = solver.solve(new PuzzleState(start, 3, 0, null));

        assertArrayEquals(start, path.get(0).getBoard());
        // Path includes the start state, so the move count is one less than its size.
        assertEquals(31, path.size() - 1);
        assertTrue(path.get(path.size() - 1).isGoal());
        // Each step must be one of the previous state's neighbours, compared with equals, so the
        // path is a chain of legal moves.
        for (int i = 1; i < path.size(); i++)
            assertTrue(solver.getNeighbors(path.get(i - 1)).contains(path.get(i)));
    }

    @Test
    void solverReturnsNullForUnsolvableBoard() {
        // Swapping 1 and 2 with the gap in its goal place gives one inversion. On an odd-width
        // board that odd parity cannot reach the goal.
        assertNull(solver.solve(new PuzzleState(new int[] { 2, 1, 3, 4, 5, 6, 7, 8, 0 }, 3, 0, null)));
    }
}
