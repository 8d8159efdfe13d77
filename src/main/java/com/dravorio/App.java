package com.dravorio;

import com.dravorio.controller.PuzzleController;
import com.dravorio.model.PuzzleModel;
import com.dravorio.view.MainView;

import javafx.application.Application;
import javafx.scene.Scene;
import javafx.stage.Stage;

/**
 * Punto de entrada de la aplicación JavaFX (MVC).
 * Carga la vista principal y asocia el modelo con el controlador.
 */
public class App extends Application {

    @Override
    public void start(Stage stage) {
        // 1. Crear el Model (Tamaño inicial 3x3).
        PuzzleModel model = new PuzzleModel(3);

        // 2. Crear la View (que ya crea sus componentes UI).
        MainView view = new MainView();

        // 3. Crear el Controller (que lo conecta todo y adjunta los eventos).
        new PuzzleController(model, view);

        // 4. Configurar y mostrar la ventana.
        Scene scene = new Scene(view.getView(), 650, 750);
        // The stylesheet must be on the classpath under /css; if it is missing, getResource
        // returns null and start fails before the window is shown.
        scene.getStylesheets().add(getClass().getResource("/css/style.css").toExternalForm());

        stage.setTitle("Puzzle Deslizante A*");
        stage.setScene(scene);
        // Tile sizes are fixed at 100 or 75 pixels per board size, so the fixed scene size assumes
        // no resizing.
        stage.setResizable(false);
        stage.show();
    }

    public static void main(String[] args) {
        launch(args);
    }
}
