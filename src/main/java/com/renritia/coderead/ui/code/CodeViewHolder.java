/*
 * Caches the name, time, modify and delete views of one project row.
 */
package com.renritia.coderead.ui.code;

import android.widget.ImageView;
import android.widget.TextView;

public class CodeViewHolder {
    TextView item;
    TextView time;

    ImageView modify;
    ImageView delete;
}
