/*
 * Builds the puzzle window's widget tree in code and exposes its controls as public fields so
 * other code can update and wire them. The constructor stacks seven parts in one vertical box: a
 * header, three stat cards, a pair of size toggles, the puzzle grid, a divider, a hint and three
 * action buttons. getView hands back that box for placing in a scene. Most styling comes from CSS
 * class names, so a stylesheet must be loaded for the intended look. The shown code adds no tiles
 * to the grid and no button handlers.
 */
package com.dravorio.view;

import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.ToggleButton;
import javafx.scene.control.ToggleGroup;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.Region;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.scene.shape.Line;

public class MainView {

    private VBox root;

    /**
     * Each of these labels is the value label inside one stat card, so setting its text changes
     * the number shown on that card.
     */
    public Label lblMoves;
    public Label lblTime;
    public Label lblAStarSteps;
    public ToggleButton toggle3x3;
    public ToggleButton toggle4x4;
    public GridPane gridPane;

    public Button btnMezclar;
    public Button btnResolver;
    public Button btnParar;

    public MainView() {
        root = new VBox(30);
        root.setAlignment(Pos.CENTER);
        root.setPadding(new Insets(40));
        root.getStyleClass().add("root");

        // Header
        VBox header = new VBox(5);
        header.setAlignment(Pos.CENTER);

        Label titleLabel = new Label("Puzzle Deslizante");
        titleLabel.getStyleClass().add("title-glowing");

        Label subtitleLabel = new Label("SOLUCIONADOR A* CON HEURISTICA MANHATTAN");
        subtitleLabel.getStyleClass().add("subtitle-glowing");

        header.getChildren().addAll(titleLabel, subtitleLabel);

        // Stats Row
        HBox statsRow = new HBox(20);
        statsRow.setAlignment(Pos.CENTER);

        VBox movesCard = createStatCard("MOVIMIENTOS", "0", "val-moves");
        // The cast and index 1 rely on createStatCard adding the title label first and the value
        // label second. Reordering those children would make these lookups fetch the title or fail
        // the cast.
        lblMoves = (Label) movesCard.getChildren().get(1);

        VBox timeCard = createStatCard("TIEMPO", "00:00", "val-time");
        lblTime = (Label) timeCard.getChildren().get(1);

        VBox astarCard = createStatCard("PASOS A*", "-", "val-astar");
        lblAStarSteps = (Label) astarCard.getChildren().get(1);

        statsRow.getChildren().addAll(movesCard, timeCard, astarCard);

        // Size Toggle Row
        HBox sizeRow = new HBox(10);
        sizeRow.setAlignment(Pos.CENTER);

        // The group lets at most one size toggle be selected at a time. With plain ToggleButtons,
        // clicking the selected one clears it, so code reading these toggles can find neither
        // selected.
        ToggleGroup sizeGroup = new ToggleGroup();
        toggle3x3 = new ToggleButton("3 x 3");
        toggle3x3.getStyleClass().add("size-toggle");
        toggle3x3.setToggleGroup(sizeGroup);
        toggle3x3.setSelected(true);

        toggle4x4 = new ToggleButton("4 x 4");
        toggle4x4.getStyleClass().add("size-toggle");
        toggle4x4.setToggleGroup(sizeGroup);

        sizeRow.getChildren().addAll(toggle3x3, toggle4x4);

        // Grid Container
        VBox gridContainer = new VBox();
        gridContainer.setAlignment(Pos.CENTER);
        gridContainer.getStyleClass().add("puzzle-container");

        // Grid Pane - use consistent gaps
        gridPane = new GridPane();
        gridPane.setAlignment(Pos.CENTER);
        gridPane.setHgap(10);
        gridPane.setVgap(10);

        gridContainer.getChildren().add(gridPane);

        // Divider
        Line line = new Line(0, 0, 500, 0);
        line.setStroke(Color.web("#2D2D3D"));
        line.setStrokeWidth(1);

        Label hintLabel = new Label("Mezcla el puzzle o deja que A* lo resuelva");
        hintLabel.setStyle("-fx-text-fill: #6B7280; -fx-font-size: 14px;");

        // Buttons
        HBox buttonRow = new HBox(15);
        buttonRow.setAlignment(Pos.CENTER);

        btnMezclar = new Button("O Mezclar");
        btnMezclar.getStyleClass().add("btn-mezclar");

        btnResolver = new Button("✦ Resolver A*");
        btnResolver.getStyleClass().add("btn-resolver");

        btnParar = new Button("■ Parar");
        btnParar.getStyleClass().add("btn-parar");

        buttonRow.getChildren().addAll(btnMezclar, btnResolver, btnParar);

        // Add all to root
        root.getChildren().addAll(header, statsRow, sizeRow, gridContainer, line, hintLabel, buttonRow);

        // NEVER keeps the grid container at its preferred height instead of letting it take up
        // extra vertical space in the root.
        VBox.setVgrow(gridContainer, Priority.NEVER);
    }

    /**
     * Returns a 150-pixel-wide card whose children are, in order, the title and the value. The
     * value label gets the shared "stat-value" class and also a per-card class such as "val-time",
     * so each card's value can be styled on its own.
     */
    private VBox createStatCard(String title, String initialValue, String valueStyleClass) {
        VBox card = new VBox(5);
        card.setAlignment(Pos.CENTER);
        card.getStyleClass().add("stat-card");

        Label titleLabel = new Label(title);
        titleLabel.getStyleClass().add("stat-title");

        Label valueLabel = new Label(initialValue);
        valueLabel.getStyleClass().add("stat-value");
        valueLabel.getStyleClass().add(valueStyleClass);

        card.getChildren().addAll(titleLabel, valueLabel);
        card.setMinWidth(150);
        card.setPrefWidth(150);
        return card;
    }

    /**
     * Returns the same root box on every call, built once in the constructor.
     */
    public Region getView() {
        return root;
    }
}
