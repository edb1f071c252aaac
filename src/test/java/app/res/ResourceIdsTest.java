/*
 * Checks under Robolectric that the resource ids held by StyleIds, WidgetIds, ToolbarAttrs and
 * IconIds name real entries of the app's resources: the default style must be a style and each
 * attribute id an attr.
 */
package app.res;

import static org.junit.Assert.assertEquals;

import android.content.res.Resources;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.resources.IconIds;
import app.ui.ToolbarAttrs;

@RunWith(RobolectricTestRunner.class)
public class ResourceIdsTest {

    @Test
    public void theLibraryPiecesNameAttributesAndAStyleThatExist() {
        Resources resources = RuntimeEnvironment.getApplication().getResources();
        assertEquals("style", resources.getResourceTypeName(StyleIds.STYLE_DEFAULT));
        int[][] attributeSets = {WidgetIds.ANIMATED_ATTRS, WidgetIds.BUTTON_ATTRS, ToolbarAttrs.THEME_ATTRS,
                {IconIds.ICON_COLOR, IconIds.ICON_STROKE}};
        for (int[] attributes : attributeSets) {
            for (int attribute : attributes) {
                // getResourceTypeName throws Resources.NotFoundException for an id the resources
                // lack, so an unknown id fails the test as well as one of the wrong type.
                assertEquals("attr", resources.getResourceTypeName(attribute));
            }
        }
    }
}
