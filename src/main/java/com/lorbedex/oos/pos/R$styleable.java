/*
 * Declares constant int arrays, one per styleable name, each an ordered list of resource ids. A
 * caller that reads styled attributes finds each value by its position in the matching array, so
 * reordering the entries would change which attribute an index refers to.
 */
package com.lorbedex.oos.pos;

public abstract class R$styleable {

  public static final int[] ColorStateListItem = { 16843173, 16843551, 2130903040 };

  public static final int[] FontFamily = { 2130903043, 2130903044, 2130903045, 2130903046, 2130903047,
      2130903048 };

  public static final int[] FontFamilyFont = { 16844082, 16844083, 16844095, 16844143, 16844144,
      2130903042, 2130903049, 2130903050, 2130903051, 2130903058 };

  public static final int[] Fragment = { 16842755, 16842960, 16842961 };

  /**
   * Both ids here also appear in Fragment, in the same relative order. ColorStateListItem and
   * GradientColorItem likewise share their first id.
   */
  public static final int[] FragmentContainerView = { 16842755, 16842961 };

  public static final int[] GradientColor = { 16843165, 16843166, 16843169, 16843170, 16843171,
      16843172, 16843265, 16843275, 16844048, 16844049, 16844050, 16844051 };

  public static final int[] GradientColorItem = { 16843173, 16844052 };

  public static final int[] CustomView = { 2130903041, 2130903052, 2130903053, 2130903054,
      2130903055, 2130903056, 2130903057 };

  public static final int[] zxing_camera_preview = { 2130903059, 2130903060, 2130903062, 2130903065 };

  public static final int[] zxing_finder = { 2130903061, 2130903063, 2130903066, 2130903067 };

  public static final int[] zxing_view = { 2130903064 };
}
