// Stand-in for the recipient chip of the forked Android "chips" library (com.android.ex.chips), which no served artifact provides with this API.
package com.android.ex.chips.recipientchip;

import com.android.ex.chips.RecipientEntry;

/**
 * A recipient shown as a chip in a recipient field.
 */
public interface DrawableRecipientChip {

    RecipientEntry getEntry();
}
