/*
 * Checks the MenuItem custom view: its styled XML attributes must reach the title, subtitle, icon,
 * switch and checkbox child views, with separate enabled and disabled colours. A setEnabled
 * refresh must keep the user's toggles while disabling both controls. Each test builds a bare
 * AppCompatActivity under the app theme and inflates the view from an attribute set built in code.
 */
package sysarix.e_follow.custom.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;

import control_systems.docq.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.AttributeSetBuilder;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MenuItemTest {

    /** Every colour attribute gets its own value, so an index that reads another attribute shows. */
    private static MenuItem inflate(boolean enabled) {
        ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class);
        // The theme is set before create so that the view's theme attributes resolve from the app
        // theme.
        controller.get().setTheme(R.style.AppTheme);
        AppCompatActivity activity = controller.create().get();
        // A title shown green while enabled, for example, would mean the disabled attribute was
        // read in place of miTitleColor.
        AttributeSetBuilder attrs = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.miTitle, "Colour mode")
                .addAttribute(R.attr.miTitleColor, "#FF0000")
                .addAttribute(R.attr.miTitleColorDisabled, "#00FF00")
                .addAttribute(R.attr.miSubTitle, "Prints in colour")
                .addAttribute(R.attr.miSubTitleColor, "#0000FF")
                .addAttribute(R.attr.miSubTitleColorDisabled, "#FFFF00")
                .addAttribute(R.attr.miIconColor, "#00FFFF")
                .addAttribute(R.attr.miIconColorDisabled, "#FF00FF")
                .addAttribute(R.attr.miLeftIcon, "@drawable/ic_file_upload")
                .addAttribute(R.attr.miShowSwitch, "true")
                .addAttribute(R.attr.miCheckedSwitch, "true")
                .addAttribute(R.attr.miShowCheckbox, "false")
                .addAttribute(R.attr.miCheckedCheckbox, "false")
                .addAttribute(R.attr.miEnabled, String.valueOf(enabled));
        return new MenuItem(activity, attrs.build());
    }

    private static int color(MenuItem item, int id) {
        // getCurrentTextColor gives the colour for the view's current state, which is what tells
        // enabled and disabled apart.
        return ((TextView) item.findViewById(id)).getCurrentTextColor();
    }

    private static PorterDuffColorFilter tint(int color) {
        // The icon tint is expected as a colour filter with the given colour in SRC_ATOP mode.
        return new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP);
    }

    @Test
    public void xmlAttributesReachTheChildViews() {
        MenuItem item = inflate(true);
        assertTrue(item.isEnabled());
        assertEquals("Colour mode", ((TextView) item.findViewById(R.id.title)).getText().toString());
        assertEquals(Color.RED, color(item, R.id.title));
        TextView subTitle = item.findViewById(R.id.subTitle);
        assertEquals(View.VISIBLE, subTitle.getVisibility());
        assertEquals("Prints in colour", subTitle.getText().toString());
        assertEquals(Color.BLUE, color(item, R.id.subTitle));
        SwitchCompat switchCompat = item.findViewById(R.id.switchCompat);
        assertEquals(View.VISIBLE, switchCompat.getVisibility());
        assertTrue(switchCompat.isChecked());
        CheckBox checkbox = item.findViewById(R.id.checkbox);
        // miShowCheckbox is false, so the checkbox is hidden while keeping its unchecked state.
        assertEquals(View.GONE, checkbox.getVisibility());
        assertFalse(checkbox.isChecked());
        ImageView leftIcon = item.findViewById(R.id.leftIcon);
        assertEquals(View.VISIBLE, leftIcon.getVisibility());
        assertEquals(tint(Color.CYAN), leftIcon.getColorFilter());
        // No right icon attribute is given, so that icon stays gone.
        assertEquals(View.GONE, item.findViewById(R.id.rightIcon).getVisibility());

        MenuItem disabled = inflate(false);
        assertFalse(disabled.isEnabled());
        // Disabled, each text and the icon take the second colour of its pair: green, yellow and
        // magenta.
        assertEquals(Color.GREEN, color(disabled, R.id.title));
        assertEquals(Color.YELLOW, color(disabled, R.id.subTitle));
        assertEquals(tint(Color.MAGENTA), ((ImageView) disabled.findViewById(R.id.leftIcon)).getColorFilter());
    }

    @Test
    public void userTogglesOutliveARefreshAndADisabledItemLocksThem() {
        MenuItem item = inflate(true);
        // Shows the checkbox so it can be clicked like the switch.
        item.setMShowCheckbox(true);
        SwitchCompat switchCompat = item.findViewById(R.id.switchCompat);
        CheckBox checkbox = item.findViewById(R.id.checkbox);
        // The switch starts checked from miCheckedSwitch, so this click turns it off; the checkbox
        // starts unchecked, so its click turns it on.
        switchCompat.performClick();
        checkbox.performClick();

        // The refresh must keep both clicked states and turn both controls off.
        item.setEnabled(false);
        assertFalse(switchCompat.isChecked());
        assertTrue(checkbox.isChecked());
        assertFalse(switchCompat.isEnabled());
        assertFalse(checkbox.isEnabled());
    }
}
