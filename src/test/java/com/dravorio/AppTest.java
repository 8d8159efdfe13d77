/*
 * Drives the assembled puzzle screen the way a player would: before each test a fresh 3x3 model,
 * view and controller are built on the JavaFX thread. Each test then fires buttons and reads
 * labels and tiles. Every touch of UI or model state goes through fx, which runs the work on the
 * FX thread and blocks for its result. Asynchronous effects such as the clock, the solver and the
 * animation are awaited by polling with waitFor, or checked after a fixed sleep.
 */
package com.dravorio;

import static org.junit.jupiter.api.Assertions.*;

import com.dravorio.controller.PuzzleController;
import com.dravorio.model.AStarSolver;
import com.dravorio.model.PuzzleModel;
import com.dravorio.view.MainView;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import javafx.application.Platform;
import javafx.scene.Parent;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonBase;
import javafx.scene.control.Label;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.VBox;
import javafx.stage.Stage;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Un test por cada tarea del juego, a traves de la vista y el controlador tal como App los une.
 */
class AppTest {

    private PuzzleModel model;
    private MainView view;

    @BeforeAll
    static void startFx() {
        Platform.startup(() -> {
        });
    }

    @BeforeEach
    void build() {
        // Construction happens on the FX thread because the view builds JavaFX controls. The
        // controller is not stored; tests reach it only through the view's buttons.
        fx(() -> {
            model = new PuzzleModel(3);
            view = new MainView();
            new PuzzleController(model, view);
        });
    }

    @Test
    void startShowsSolvedThreeByThreeBoard() {
        Stage stage = fx(() -> {
            Stage s = new Stage();
            new App().start(s);
            return s;
        });
        assertEquals("Puzzle Deslizante A*", stage.getTitle());
        Parent root = stage.getScene().getRoot();
        GridPane grid = (GridPane) ((VBox) root.lookup(".puzzle-container")).getChildren().get(0);
        assertEquals(goal(9), tileTexts(grid));
        assertEquals("0", ((Label) root.lookup(".val-moves")).getText());
        assertEquals("00:00", ((Label) root.lookup(".val-time")).getText());
        assertEquals("-", ((Label) root.lookup(".val-astar")).getText());
    }

    @Test
    void switchingSizeRebuildsBoardAndResetsStats() {
        // The gap is at index 6 with 7 and 8 to its right. One click on index 7 leaves 1..7, gap,
        // 8, exactly one move from the goal, so the solver should report 1.
        setBoard(1, 2, 3, 4, 5, 6, 0, 7, 8);
        click(7);
        fire(view.btnResolver);
        waitFor(() -> model.isSolved() && "1".equals(view.lblAStarSteps.getText()));

        fire(view.toggle4x4);
        assertEquals(goal(16), tileTexts(view.gridPane));
        assertEquals(List.of("0", "00:00", "-"), stats());

        fire(view.toggle3x3);
        assertEquals(goal(9), tileTexts(view.gridPane));
    }

    @Test
    void shuffleLeavesUnsolvedBoardAndStartsClock() {
        fire(view.btnMezclar);
        assertFalse(fx(model::isSolved));
        assertNotEquals(goal(9), tileTexts(view.gridPane));
        assertEquals("0", view.lblMoves.getText());
        assertEquals("-", view.lblAStarSteps.getText());
        // Polls until the clock label leaves "00:00", proving the shuffle started the timer.
        waitFor(() -> !"00:00".equals(view.lblTime.getText()));
    }

    @Test
    void clickingTilesMovesOnlyNeighboursOfTheGap() throws InterruptedException {
        setBoard(1, 2, 3, 4, 5, 6, 0, 7, 8);
        click(5); // justo antes en el array, pero en la fila de arriba
        click(4); // en diagonal
        assertEquals("0", view.lblMoves.getText());

        // Index 7 is directly right of the gap at 6, so this move counts.
        click(7);
        assertEquals("1", view.lblMoves.getText());
        click(8);
        assertTrue(fx(model::isSolved));
        assertEquals("2", view.lblMoves.getText());
        click(7); // resuelto: no se aceptan mas movimientos
        assertEquals("2", view.lblMoves.getText());

        // El reloj queda parado al resolver.
        String time = view.lblTime.getText();
        // Long enough for a running clock to tick past a whole second, so an unchanged label shows
        // it stopped.
        Thread.sleep(1200);
        assertEquals(time, fx(view.lblTime::getText));
    }

    @Test
    void solverShowsOptimalStepsAndAnimatesToGoal() {
        fire(view.btnResolver); // tablero ya resuelto: no hace nada
        assertEquals("-", view.lblAStarSteps.getText());

        // A new board is set after the first fire so that press is checked on the solved start
        // board.
        setBoard(0, 1, 3, 4, 2, 5, 7, 8, 6); // a 4 movimientos de la meta
        fire(view.btnResolver);
        waitFor(() -> "4".equals(view.lblAStarSteps.getText()));
        waitFor(model::isSolved);
        assertEquals(goal(9), tileTexts(view.gridPane));
    }

    @Test
    void stopHaltsAnimationAndTilesMoveAgain() throws InterruptedException {
        setBoard(0, 1, 3, 4, 2, 5, 7, 8, 6);
        fire(view.btnResolver);
        waitFor(() -> "4".equals(view.lblAStarSteps.getText()));
        fire(view.btnParar);
        // Gives any remaining animation steps time to run, so a solved board here would mean Stop
        // had no effect.
        Thread.sleep(1500);
        assertFalse(fx(model::isSolved));

        // The animation stopped at an unknown step, so the gap is located again from the model.
        int gap = fx(() -> IntStream.range(0, 9).filter(i -> model.getBoard()[i] == 0).findFirst().getAsInt());
        // Picks a horizontal neighbour of the gap: the left one unless the gap is in the first
        // column. For example, gap 4 clicks 3 and gap 6 clicks 7.
        click(gap % 3 > 0 ? gap - 1 : gap + 1);
        assertEquals("1", view.lblMoves.getText());

        // Parar corta tambien una busqueda larga en 4x4, cuyo hilo no retiene el proceso.
        fire(view.toggle4x4);
        // The assertion below relies on this reversed board still being searched after 500 ms.
        setBoard(15, 14, 13, 12, 11, 10, 9, 8, 7, 6, 5, 4, 3, 1, 2, 0);
        fire(view.btnResolver);
        Thread.sleep(500);
        List<Thread> searching = solverThreads();
        assertEquals(1, searching.size());
        assertTrue(searching.get(0).isDaemon());
        fire(view.btnParar);
        waitFor(() -> solverThreads().isEmpty());
    }

    // --- Ayudas ---

    private void setBoard(int... board) {
        fx(() -> model.updateBoardFromAStar(board));
    }

    private void click(int index) {
        fire((Button) fx(() -> view.gridPane.getChildren().get(index)));
    }

    private static void fire(ButtonBase button) {
        fx(button::fire);
    }

    private static List<Thread> solverThreads() {
        // A thread counts as searching while any frame in its stack belongs to AStarSolver.
        return Thread.getAllStackTraces().entrySet().stream()
                .filter(e -> Arrays.stream(e.getValue()).anyMatch(f -> f.getClassName().equals(AStarSolver.class.getName())))
                .map(Map.Entry::getKey).collect(Collectors.toList());
    }

    private List<String> stats() {
        return fx(() -> List.of(view.lblMoves.getText(), view.lblTime.getText(), view.lblAStarSteps.getText()));
    }

    /**
     * For 9 cells this gives "1" to "8" followed by "" for the gap, matching the button texts of a
     * solved board.
     */
    private static List<String> goal(int cells) {
        List<String> texts = IntStream.range(1, cells).mapToObj(String::valueOf).collect(Collectors.toList());
        texts.add("");
        return texts;
    }

    private static List<String> tileTexts(GridPane grid) {
        return fx(() -> grid.getChildren().stream().map(n -> ((Button) n).getText()).collect(Collectors.toList()));
    }

    private static void fx(Runnable action) {
        fx(() -> {
            action.run();
            return null;
        });
    }

    private static <T> T fx(Supplier<T> action) {
        // FutureTask captures exceptions from the action, so get rethrows them. Any failure or a
        // wait past 10 seconds becomes an AssertionError in the test thread.
        FutureTask<T> task = new FutureTask<>(action::get);
        Platform.runLater(task);
        try {
            return task.get(10, TimeUnit.SECONDS);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        // The condition runs on the FX thread because it reads labels and model state. It is
        // retried every 20 ms until it holds or 10 seconds pass.
        while (!fx(condition::getAsBoolean)) {
            if (System.currentTimeMillis() > end)
                fail("condicion no cumplida en 10 s");
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
