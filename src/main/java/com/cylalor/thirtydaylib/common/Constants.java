/*
 * Holds drawable ids looked up by category index; only index 0 exists.
 */
package com.cylalor.thirtydaylib.common;

import com.cylalor.thirtydaylib.R;

public class Constants {
    /**
     * One image per entry of td_category_name.
     */
    public static int[] categoryImages = {R.drawable.td_category_body};
}
