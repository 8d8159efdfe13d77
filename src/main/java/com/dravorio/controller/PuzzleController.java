/*
 * Connects the board model to the view. It rebuilds a grid of buttons from the board, wires the
 * two size toggles and the three action buttons, and runs a stopwatch from wall-clock milliseconds
 * plus time from earlier runs. Solving searches on one daemon thread, then replays each state on a
 * second daemon thread, pushing every board into the model through Platform.runLater. The
 * isAnimating flag blocks tile clicks and new solves while a search or replay is under way, and
 * stopSimulation interrupts both threads and clears it. Each model change is followed by
 * updateGridUI and updateStatsUI, since the view is redrawn only on these calls.
 */
package com.dravorio.controller;

import com.dravorio.model.AStarSolver;
import com.dravorio.model.PuzzleModel;
import com.dravorio.model.PuzzleState;
import com.dravorio.view.MainView;

import javafx.animation.AnimationTimer;
import javafx.application.Platform;
import javafx.scene.control.Button;

/**
 * CONTROLLER
 * Coordina el Modelo (PuzzleModel) y la Vista (MainView).
 * Maneja eventos de UI, ejecuta el algoritmo A* en un hilo separado
 * y sincroniza las animaciones.
 */
public class PuzzleController {

    private final PuzzleModel model;
    private final MainView view;
    private final AStarSolver solver;

    // Reloj y estadísticas
    private AnimationTimer stopwatch;
    /**
     * startTime marks when the current run began; elapsedTime holds milliseconds from earlier
     * runs, so the shown time is their sum.
     */
    private long startTime;
    private long elapsedTime = 0;
    private boolean isTimerRunning = false;

    // Hilos
    private Thread solverThread;
    private Thread animationThread;
    /**
     * Set when a solve starts and cleared after the replay ends, on a search error, or by
     * stopSimulation.
     */
    private boolean isAnimating = false;

    /**
     * Fields must be assigned before initView reads them, and the stopwatch is built there before
     * setupEvents lets any button reach toggleTimer.
     */
    public PuzzleController(PuzzleModel model, MainView view) {
        this.model = model;
        this.view = view;
        this.solver = new AStarSolver();

        initView();
        setupEvents();
    }

    private void initView() {
        updateGridUI();
        updateStatsUI();

        // Configuración del cronómetro
        stopwatch = new AnimationTimer() {
            @Override
            public void handle(long now) {
                if (isTimerRunning) {
                    // Example: 65000 ms from earlier runs plus 5500 ms now gives 70500 ms, so 70 s
                    // becomes minutes 1 and seconds 10, shown as "01:10"; minutes are not capped
                    // at 59.
                    long totalTime = (System.currentTimeMillis() - startTime) + elapsedTime;
                    long seconds = (totalTime / 1000) % 60;
                    long minutes = (totalTime / 1000) / 60;
                    view.lblTime.setText(String.format("%02d:%02d", minutes, seconds));
                }
            }
        };
    }

    private void setupEvents() {
        // Botones de tamaño
        view.toggle3x3.setOnAction(e -> {
            // The handler also fires when a click leaves the toggle unselected, so the size only
            // changes on selection.
            if (view.toggle3x3.isSelected())
                changeSize(3);
        });

        view.toggle4x4.setOnAction(e -> {
            if (view.toggle4x4.isSelected())
                changeSize(4);
        });

        // Acciones
        view.btnMezclar.setOnAction(e -> mixPuzzle());
        view.btnResolver.setOnAction(e -> solvePuzzleAStar());
        view.btnParar.setOnAction(e -> stopSimulation());
    }

    /**
     * Threads are stopped before the resize, so the replay loop stops scheduling boards of the old
     * size.
     */
    private void changeSize(int size) {
        stopSimulation();
        model.setSize(size);
        resetTimer();
        updateGridUI();
        updateStatsUI();
        view.lblAStarSteps.setText("-");
    }

    private void mixPuzzle() {
        stopSimulation();
        model.shuffle();
        resetTimer();
        // Unlike changeSize, shuffling restarts the stopwatch from zero straight away.
        startTimer();
        updateGridUI();
        updateStatsUI();
        view.lblAStarSteps.setText("-");
    }

    // Unifica la lógica de iniciar/pausar cronómetro.
    private void toggleTimer(boolean start) {
        // Starting a running timer or pausing a stopped one does nothing, so startTime is not
        // reset and no span is counted twice.
        if (start && !isTimerRunning) {
            startTime = System.currentTimeMillis();
            stopwatch.start();
            isTimerRunning = true;
        } else if (!start && isTimerRunning) {
            elapsedTime += (System.currentTimeMillis() - startTime);
            stopwatch.stop();
            isTimerRunning = false;
        }
    }

    private void startTimer() {
        toggleTimer(true);
    }

    private void pauseTimer() {
        toggleTimer(false);
    }

    private void resetTimer() {
        // Pausing first folds any running span into elapsedTime before it is cleared.
        pauseTimer();
        elapsedTime = 0;
        view.lblTime.setText("00:00");
    }

    private void handleTileClick(int index) {
        if (isAnimating)
            return;

        // Intenta mover la pieza.
        if (model.moveTile(index)) {
            // Si el cronómetro no corre, iniciarlo.
            if (!isTimerRunning && !model.isSolved()) {
                startTimer();
            }
            updateGridUI();
            updateStatsUI();

            if (model.isSolved()) {
                pauseTimer();
                System.out.println("Puzzle Solved Manually!");
            }
        }
    }

    private void solvePuzzleAStar() {
        if (model.isSolved() || isAnimating)
            return;

        // Search and replay time are left out of the stopwatch.
        pauseTimer();

        // Iniciar secuencia en hilo secundario.
        isAnimating = true;
        view.lblAStarSteps.setText("Calculando...");

        if (solverThread != null && solverThread.isAlive()) {
            solverThread.interrupt();
        }

        solverThread = new Thread(() -> {
            // The start state has g 0 and no parent, so the returned path begins with the current
            // board.
            PuzzleState startState = new PuzzleState(model.getBoard(), model.getSize(), 0, null);
            java.util.List<PuzzleState> found;
            try {
                found = solver.solve(startState);
            } catch (OutOfMemoryError e) {
                // Sin memoria para seguir buscando (p. ej. en 4x4): se muestra "Error".
                found = null;
            }
            java.util.List<PuzzleState> solution = found;

            // Si se detuvo mientras se calculaba, descartar el resultado.
            if (Thread.currentThread().isInterrupted())
                return;

            // Actualizar UI con resultado en hilo principal.
            if (solution != null) {
                Platform.runLater(() -> {
                    // The list includes the start state, so 5 states mean 4 moves.
                    view.lblAStarSteps.setText(String.valueOf(solution.size() - 1));
                    animateSolution(solution);
                });
            } else {
                Platform.runLater(() -> {
                    view.lblAStarSteps.setText("Error");
                    // Clearing the flag lets the user try solving again after a failure.
                    isAnimating = false;
                });
            }
        });
        // Daemon: una busqueda en curso no mantiene vivo el proceso al cerrar la ventana.
        solverThread.setDaemon(true);
        solverThread.start();
    }

    private void animateSolution(java.util.List<PuzzleState> solution) {
        if (animationThread != null && animationThread.isAlive()) {
            animationThread.interrupt();
        }

        animationThread = new Thread(() -> {
            try {
                // Saltar el estado inicial (i=0)
                for (int i = 1; i < solution.size(); i++) {
                    PuzzleState nextState = solution.get(i);
                    // The pause comes before each step, so 4 moves take about 1.2 s.
                    Thread.sleep(300); // Retraso de 300ms para animación.

                    Platform.runLater(() -> {
                        // Only the board and solved flag change here; the move counter is not
                        // increased by the replay.
                        model.updateBoardFromAStar(nextState.getBoard());
                        updateGridUI();
                    });
                }

                // Posted after the last step's update, so it runs once the final board has been
                // drawn.
                Platform.runLater(() -> {
                    isAnimating = false;
                    System.out.println("Puzzle Solved by A*!");
                });

            } catch (InterruptedException e) {
                // Restores the interrupt status; the flag itself is cleared by stopSimulation.
                Thread.currentThread().interrupt();
            }
        });
        animationThread.setDaemon(true);
        animationThread.start();
    }

    /**
     * The search loop stops on the interrupt flag, and the replay stops when its sleep is
     * interrupted.
     */
    private void stopSimulation() {
        if (solverThread != null)
            solverThread.interrupt();
        if (animationThread != null)
            animationThread.interrupt();

        isAnimating = false;
        pauseTimer();
    }

    // Recarga la vista del tablero.
    private void updateGridUI() {
        int[] board = model.getBoard();
        int size = model.getSize();

        // All buttons are rebuilt on every call rather than updated in place.
        view.gridPane.getChildren().clear();

        for (int i = 0; i < board.length; i++) {
            int value = board[i];
            Button tile = new Button();

            // Either size gives a 300 px grid: 3 × 100 or 4 × 75.
            int tileSize = (size == 3) ? 100 : 75;
            tile.setPrefSize(tileSize, tileSize);

            if (value == 0) {
                tile.getStyleClass().add("puzzle-button-empty");
            } else {
                tile.setText(String.valueOf(value));
                tile.getStyleClass().add("puzzle-button");

                // Asignar acción
                final int idx = i;
                // The empty cell gets no handler, and idx captures this iteration's index.
                tile.setOnAction(e -> handleTileClick(idx));
            }

            // Example in 4x4: index 6 gives row 1, column 2.
            int row = i / size;
            int col = i % size;
            view.gridPane.add(tile, col, row);
        }
    }

    private void updateStatsUI() {
        view.lblMoves.setText(String.valueOf(model.getMoves()));
    }
}
