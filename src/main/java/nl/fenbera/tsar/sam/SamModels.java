/*
 * Static lookup tables for the SAM models. PARTS maps each part key, sam1 through sam4, to the
 * model pieces it is built from, each with an x, y, z offset, and models() flattens those pieces
 * into one list of model names. The three float[][] tables hold fixed {x, y, z} triples in a set
 * order: four for SAM2_RAILS, sixteen for SAM3_CELLS and forty-eight for SAM4_CELLS.
 */
package nl.fenbera.tsar.sam;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class SamModels {
  /**
   * One model name with its offset. Across the tables, each name is its part key plus "_" and its
   * index in that part's list.
   */
  public record Piece(String model, float x, float y, float z) {}

  /**
   * A LinkedHashMap keeps insertion order, so iteration and models() follow the order of the put
   * calls below. The map is filled once, in the static block. Each value comes from List.of and
   * cannot be changed.
   */
  public static final Map<String, List<Piece>> PARTS = new LinkedHashMap<>();

  static {
    // Every sam1 part is a single piece. Base and turret sit at y 1, and the barrels sit at z -1.
    PARTS.put("sam1_base", List.of(new Piece("sam1_base_0", 0, 1, 0)));
    PARTS.put("sam1_turret", List.of(new Piece("sam1_turret_0", 0, 1, 0)));
    PARTS.put("sam1_gun", List.of(new Piece("sam1_gun_0", 0, 0, 0)));
    PARTS.put("sam1_barrels", List.of(new Piece("sam1_barrels_0", 0, 0, -1)));
    PARTS.put("sam1_flash", List.of(new Piece("sam1_flash_0", 0, 0, 0)));

    // Multi-piece parts place their pieces at offsets 3 apart, for example x -1 and 2.
    PARTS.put(
        "sam2_base",
        List.of(
            new Piece("sam2_base_0", -1, 1, -1),
            new Piece("sam2_base_1", -1, 1, 2),
            new Piece("sam2_base_2", 2, 1, -1)));
    PARTS.put("sam2_turret", List.of(new Piece("sam2_turret_0", 0, 1, 0)));
    PARTS.put(
        "sam2_rails",
        List.of(new Piece("sam2_rails_0", -1, 0, -1), new Piece("sam2_rails_1", 2, 0, -1)));
    PARTS.put(
        "sam2_missile",
        List.of(new Piece("sam2_missile_0", 0, 0, -1), new Piece("sam2_missile_1", 0, 0, 2)));

    PARTS.put(
        "sam3_base",
        List.of(
            new Piece("sam3_base_0", -2, 1, -2),
            new Piece("sam3_base_1", -2, 1, 1),
            new Piece("sam3_base_2", -2, 4, -2),
            new Piece("sam3_base_3", 1, 1, -2),
            new Piece("sam3_base_4", 1, 1, 1),
            new Piece("sam3_base_5", 1, 4, -2)));
    PARTS.put("sam3_turret", List.of(new Piece("sam3_turret_0", 0, 1, 0)));
    PARTS.put(
        "sam3_box",
        List.of(
            new Piece("sam3_box_0", -1, 0, -2),
            new Piece("sam3_box_1", -1, 3, -2),
            new Piece("sam3_box_2", 2, 0, -2),
            new Piece("sam3_box_3", 2, 3, -2)));
    PARTS.put("sam3_cap", List.of(new Piece("sam3_cap_0", 0, 0, 0)));

    // Fifteen pieces at y 1, with x and z taken from -4, -1, 2 and 5.
    PARTS.put(
        "sam4_base",
        List.of(
            new Piece("sam4_base_0", -4, 1, -4),
            new Piece("sam4_base_1", -4, 1, -1),
            new Piece("sam4_base_2", -4, 1, 2),
            new Piece("sam4_base_3", -4, 1, 5),
            new Piece("sam4_base_4", -1, 1, -4),
            new Piece("sam4_base_5", -1, 1, -1),
            new Piece("sam4_base_6", -1, 1, 2),
            new Piece("sam4_base_7", -1, 1, 5),
            new Piece("sam4_base_8", 2, 1, -4),
            new Piece("sam4_base_9", 2, 1, -1),
            new Piece("sam4_base_10", 2, 1, 2),
            new Piece("sam4_base_11", 2, 1, 5),
            new Piece("sam4_base_12", 5, 1, -4),
            new Piece("sam4_base_13", 5, 1, -1),
            new Piece("sam4_base_14", 5, 1, 2)));
    PARTS.put(
        "sam4_turret",
        List.of(
            new Piece("sam4_turret_0", -1, 1, -1),
            new Piece("sam4_turret_1", -1, 1, 2),
            new Piece("sam4_turret_2", -1, 4, -1),
            new Piece("sam4_turret_3", -1, 4, 2),
            new Piece("sam4_turret_4", 2, 1, -1),
            new Piece("sam4_turret_5", 2, 1, 2),
            new Piece("sam4_turret_6", 2, 4, -1)));
    PARTS.put(
        "sam4_pods",
        List.of(
            new Piece("sam4_pods_0", -3, -1, -1),
            new Piece("sam4_pods_1", -3, -1, 2),
            new Piece("sam4_pods_2", -3, 2, -1),
            new Piece("sam4_pods_3", -3, 2, 2),
            new Piece("sam4_pods_4", 0, -1, -1),
            new Piece("sam4_pods_5", 0, -1, 2),
            new Piece("sam4_pods_6", 0, 2, -1),
            new Piece("sam4_pods_7", 0, 2, 2),
            new Piece("sam4_pods_8", 3, -1, -1),
            new Piece("sam4_pods_9", 3, -1, 2),
            new Piece("sam4_pods_10", 3, 2, -1),
            new Piece("sam4_pods_11", 3, 2, 2)));
    PARTS.put(
        "sam4_radar",
        List.of(new Piece("sam4_radar_0", -1, 1, 0), new Piece("sam4_radar_1", 2, 1, 0)));
    PARTS.put("sam4_cap", List.of(new Piece("sam4_cap_0", 0, 0, 0)));
  }

  /**
   * Flattens in map order and then in list order, so the result starts sam1_base_0, sam1_turret_0
   * and so on. With the tables above it holds 5 + 8 + 12 + 37 = 62 names. Duplicates would not be
   * removed.
   */
  public static List<String> models() {
    return PARTS.values().stream().flatMap(Collection::stream).map(Piece::model).toList();
  }

  /**
   * Four triples that share y 4.4 and z -12. Their x values are mirrored pairs at plus or minus 9
   * and plus or minus 20.
   */
  public static final float[][] SAM2_RAILS = {
    {-20, 4.4f, -12}, {-9, 4.4f, -12}, {9, 4.4f, -12}, {20, 4.4f, -12}
  };

  /**
   * A 4x4 grid in row order, starting with the top row. y runs 28, 20, 12, 4, x runs -12 to 12 in
   * steps of 8, and z is always -44. For example, index 5 is {-4, 20, -44}.
   */
  public static final float[][] SAM3_CELLS = {
    {-12, 28, -44},
    {-4, 28, -44},
    {4, 28, -44},
    {12, 28, -44},
    {-12, 20, -44},
    {-4, 20, -44},
    {4, 20, -44},
    {12, 20, -44},
    {-12, 12, -44},
    {-4, 12, -44},
    {4, 12, -44},
    {12, 12, -44},
    {-12, 4, -44},
    {-4, 4, -44},
    {4, 4, -44},
    {12, 4, -44}
  };

  /**
   * Six rows, with y from 20 down to -20 in steps of 8. Each row lists four negative-x entries
   * going outward from -30 to -54, then four positive-x entries from 30 to 54, and z is always
   * -24. For example, index 9 is row 1, left bank, second column: {-38, 12, -24}.
   */
  public static final float[][] SAM4_CELLS = {
    {-30, 20, -24}, {-38, 20, -24}, {-46, 20, -24}, {-54, 20, -24},
    {30, 20, -24}, {38, 20, -24}, {46, 20, -24}, {54, 20, -24},
    {-30, 12, -24}, {-38, 12, -24}, {-46, 12, -24}, {-54, 12, -24},
    {30, 12, -24}, {38, 12, -24}, {46, 12, -24}, {54, 12, -24},
    {-30, 4, -24}, {-38, 4, -24}, {-46, 4, -24}, {-54, 4, -24},
    {30, 4, -24}, {38, 4, -24}, {46, 4, -24}, {54, 4, -24},
    {-30, -4, -24}, {-38, -4, -24}, {-46, -4, -24}, {-54, -4, -24},
    {30, -4, -24}, {38, -4, -24}, {46, -4, -24}, {54, -4, -24},
    {-30, -12, -24}, {-38, -12, -24}, {-46, -12, -24}, {-54, -12, -24},
    {30, -12, -24}, {38, -12, -24}, {46, -12, -24}, {54, -12, -24},
    {-30, -20, -24}, {-38, -20, -24}, {-46, -20, -24}, {-54, -20, -24},
    {30, -20, -24}, {38, -20, -24}, {46, -20, -24}, {54, -20, -24}
  };

  /**
   * Private so the class cannot be instantiated; it is used only through its static members.
   */
  private SamModels() {}
}
