/*
 * Robolectric tests that build a one-screen MainActivity from inline JSON holding only the given
 * fields, then find field views by type and drive them. They cover the medicine status cell and
 * its dialog at phone and tablet widths, the carousel and its page indicator, bullets, text field
 * validation with submit, the menu button and the tab bar. Two tests call ColorUtils and
 * ValidationUtils directly, with no activity. Each start call replaces the activity, and
 * textFieldTypingRulesAndErrors calls start twice.
 */
package com.gardafen.members.sdk.views;

import static com.gardafen.members.sdk.Screens.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.graphics.Color;
import android.view.View;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.gardafen.members.sdk.MainActivity;
import com.gardafen.members.sdk.Screens;
import com.gardafen.members.sdk.data.FormField;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import app.crypto.ColorUtils;
import validation.ValidationUtils;

/** Jobs 8-13: each form field rendered by MainActivity from a screen JSON, and the colour rules. */
@RunWith(RobolectricTestRunner.class)
public class FormFieldsTest {

    /**
     * Set by start and read by first; a second start call replaces it, so later lookups see only
     * the new screen.
     */
    private MainActivity activity;

    /** Starts MainActivity on a screen with these fields (JSON written with ' for "). */
    private void start(String fields) {
        // Swapping every ' for " lets the field JSON be written without escapes, so no field text
        // here can contain an apostrophe.
        activity = Screens.start(("{'name':'Test','bar_color':'purple','fields':[" + fields + "]}").replace('\'', '"'));
    }

    /**
     * Returns the first match in a depth-first walk of the container, parent before children.
     * get(0) throws IndexOutOfBoundsException when the screen has no view of that type.
     */
    private <T extends View> T first(Class<T> type) {
        return find(activity.controller.container, type).get(0);
    }

    @Test
    public void statusCellDialogChoiceSetsNo() {
        // Option Y is marked selected, so the field starts with value Y.
        start("{'type':'cellWithSubtitle','title':'Aspirin','text':'1 tablet, twice daily','params':['TDFieldOptionIsMedicine'],"
                + "'options':[{'name':'Y','value':'Y','text':'Taking','selected':true},{'name':'N','value':'N','text':'Stopped'}]}");
        CellWithSubtitleView cell = first(CellWithSubtitleView.class);
        assertEquals("ASPIRIN\n1 tablet, twice daily", cell.titleView.getText().toString());
        assertEquals("Y", cell.getFieldValue());

        cell.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The text splits at its comma: "1 tablet" becomes the Quantity line and "twice daily" the
        // Frequency line, under the title in its own case.
        assertEquals("Aspirin\nQuantity: 1 tablet\nFrequency: twice daily",
                ((TextView) dialog.findViewById(app.db.ViewIds.dialogTitle)).getText().toString());
        assertEquals("Update Medication", ((TextView) dialog.findViewById(app.db.ViewIds.dialogSubtitle)).getText().toString());
        RadioGroup options = dialog.findViewById(app.db.ViewIds.dialogOptions);
        // Child 0 of the option group is the Stopped option, not the selected Taking option.
        assertEquals("Stopped", ((TextView) options.getChildAt(0)).getText().toString());
        // At the default width this one tap both closes the dialog and applies N.
        options.getChildAt(0).performClick();

        assertFalse(dialog.isShowing());
        assertEquals("N", cell.getFieldValue());
        // Choosing N dims the title to half alpha.
        assertEquals(0.5f, cell.titleView.getAlpha(), 0f);
        // An inactive medicine is locked: a tap opens no dialog.
        cell.performClick();
        // getLatestDialog still returns the closed dialog, so isShowing being false shows that no
        // new dialog opened.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    /**
     * sw720dp gives Robolectric a tablet-width configuration, where the dialog adds a confirm
     * step.
     */
    @Test
    @Config(qualifiers = "sw720dp")
    public void statusCellDialogOnTabletAppliesTheChoiceOnConfirm() {
        start("{'type':'cellWithSubtitle','name':'warfarin','title':'Warfarin','text':'5 mg, at night','params':['TDFieldOptionIsMedicine'],"
                + "'options':[{'name':'Y','value':'Y','text':'Still taking','selected':true},{'name':'N','value':'N','text':'Stopped taking'}]}");
        CellWithSubtitleView cell = first(CellWithSubtitleView.class);
        cell.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        RadioGroup options = dialog.findViewById(app.db.ViewIds.dialogOptions);
        assertEquals("Stopped taking", ((TextView) options.getChildAt(0)).getText().toString());
        options.getChildAt(0).performClick();

        View confirm = dialog.findViewById(app.db.ViewIds.dialogConfirm);
        assertTrue(dialog.isShowing());
        assertEquals(View.VISIBLE, confirm.getVisibility());
        // The picked option is held until confirm, so the field still reports Y.
        assertEquals("Y", cell.getFieldValue());
        confirm.performClick();
        assertFalse(dialog.isShowing());
        assertEquals("N", cell.getFieldValue());
    }

    @Test
    public void carouselPickingAPageMovesThere() {
        // Each entry in data.field_data.pages becomes one child of the pager.
        start("{'type':'carousel','title':'Tips','data':{'field_data':{'pages':[{'title':'One','text':'First'},{'title':'Two','text':'Second'}]}}}");
        CarouselPager pager = first(CarouselPager.class);
        PageIndicator indicator = first(PageIndicator.class);
        assertEquals(2, pager.getChildCount());
        assertEquals("One", find(pager.getChildAt(0), TextView.class).get(0).getText().toString());
        assertEquals(View.VISIBLE, indicator.getVisibility());
        // The description is the title, then the current page over the page count, here page 1 of
        // 2.
        assertEquals("Tips, 1/2", indicator.getContentDescription().toString());

        // A forward scroll hides the current page with GONE and shows the next one.
        assertTrue(indicator.performAccessibilityAction(AccessibilityNodeInfo.ACTION_SCROLL_FORWARD, null));
        assertEquals(View.GONE, pager.getChildAt(0).getVisibility());
        assertEquals(View.VISIBLE, pager.getChildAt(1).getVisibility());
        assertEquals("Tips, 2/2", indicator.getContentDescription().toString());
        // On the last page a forward scroll is refused and returns false.
        assertFalse(indicator.performAccessibilityAction(AccessibilityNodeInfo.ACTION_SCROLL_FORWARD, null));
    }

    @Test
    public void bulletShowsTitleOrImageTextAndStatusDate() {
        // The first bullet has no image and shows its title, text and formattedStatusChangeDate in
        // that order; the second bullet has an image.
        start("{'type':'formBullet','title':'1','text':'Step one','color':'green','data':{'field_data':{'formattedStatusChangeDate':'Jan 2'}}},"
                + "{'type':'formBullet','title':'2','text':'Step two','image':'Status-Check'}");
        List<FormBulletView> bullets = find(activity.controller.container, FormBulletView.class);
        List<TextView> texts = find(bullets.get(0), TextView.class);
        assertEquals("1", texts.get(0).getText().toString());
        assertEquals("Step one", texts.get(1).getText().toString());
        assertEquals("Jan 2", texts.get(2).getText().toString());
        assertTrue(find(bullets.get(0), ImageView.class).isEmpty());

        // With an image the title TextView is kept but hidden, so the bullet still holds two
        // TextViews beside one ImageView.
        assertEquals(View.GONE, find(bullets.get(1), TextView.class).get(0).getVisibility());
        assertEquals(2, find(bullets.get(1), TextView.class).size());
        assertEquals(1, find(bullets.get(1), ImageView.class).size());
    }

    @Test
    public void textFieldTypingRulesAndErrors() {
        start("{'type':'formTextView','title':'Email','params':['TDFieldOptionRegexValidation','TDFieldOptionShowCharacterCounter'],"
                + "'data':{'regex':'[^@]+@[^@]+','regex_message':'Enter a valid email','max_length':40}},"
                + "{'type':'formTextView','title':'Name:'},{'type':'formTextView','title':'Notes','params':['TDFieldOptionIsOptional']},"
                + "{'type':'menuButton','title':'Send','action':{'url':'http://gardafen/action/submit'}}");
        List<FormTextFieldView> views = find(activity.controller.container, FormTextFieldView.class);
        FormTextFieldView email = views.get(0);
        EditText input = find(email, EditText.class).get(0);
        input.setText("bob");
        assertEquals("bob", email.getFieldValue());
        assertEquals("3/40", first(CharacterCounterView.class).getText().toString());
        assertFalse(email.isValid());
        assertEquals("Enter a valid email", email.getFieldErrorMessage());
        input.setText("bob@example.org");
        assertTrue(email.isValid());

        // A required field left empty fails with its title, colon dropped: "Name:" gives "Name
        // field is missing".
        assertFalse(views.get(1).isValid());
        assertEquals("Name field is missing", views.get(1).getFieldErrorMessage());
        // The optional field passes while empty.
        assertTrue(views.get(2).isValid());

        // Submit marks the invalid fields and lists them; an error shows the clear button; typing hides it and clears the error.
        ImageView clear = find(email, ImageView.class).get(0);
        input.setText("bob");
        // The alert joins both messages with a newline in field order, email first, and the
        // activity stays open.
        first(MenuButtonView.class).performClick();
        List<TextView> alert = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), TextView.class);
        assertTrue(alert.stream().anyMatch(t -> t.getText().toString().equals("Enter a valid email\nName field is missing")));
        assertFalse(activity.isFinishing());
        assertEquals(View.VISIBLE, clear.getVisibility());
        assertTrue(email.hasError());
        // Any typing clears the error, even though "x" still fails the pattern.
        input.setText("x");
        assertEquals(View.GONE, clear.getVisibility());
        assertFalse(email.hasError());
        input.setText("bob@example.org");
        find(views.get(1), EditText.class).get(0).setText("Bob");
        // Once every required field is valid, the submit action finishes the activity.
        first(MenuButtonView.class).performClick();
        assertTrue(activity.isFinishing());

        // A locked field that fails its pattern takes the error without a clear button.
        start("{'type':'formTextView','title':'Member ID','text':'12','params':['TDFieldOptionLocked','TDFieldOptionRegexValidation'],"
                + "'data':{'regex':'[0-9]{5}','regex_message':'Enter your 5-digit ID'}},"
                + "{'type':'menuButton','title':'Send','action':{'url':'http://gardafen/action/submit'}}");
        // "12" has only two digits, so it fails [0-9]{5} and submit keeps the activity open.
        first(MenuButtonView.class).performClick();
        assertTrue(first(FormTextFieldView.class).hasError());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void menuButtonTapRunsActionAndHasBadge() {
        start("{'type':'menuButton','title':'Messages','color':'purple','image':'status_check',"
                + "'params':['TDFieldOptionNewMessageIndicator'],'action':{'url':'https://example.org/inbox'}}");
        MenuButtonView button = first(MenuButtonView.class);
        // The new-message badge starts hidden even with the indicator param set.
        assertEquals(View.GONE, button.getNewMessageIndicator().getVisibility());
        // The image name gives the button its one ImageView.
        assertEquals(1, find(button, ImageView.class).size());
        button.performClick();
        assertEquals("https://example.org/inbox", Screens.nextUrl(activity));
    }

    @Test
    public void tabBarTapOpensTabUrl() {
        // Each entry in tabs becomes one child of the bar, in order, and tapping a tab opens its
        // url.
        start("{'type':'tabBar','data':{'field_data':{'tab_width':80,'tabs':[{'title':'Home','url':'https://example.org/home'},"
                + "{'title':'Care','url':'https://example.org/care'}]}}}");
        TabBarView bar = first(TabBarView.class);
        assertEquals(2, bar.getChildCount());
        assertEquals("Care", find(bar.getChildAt(1), TextView.class).get(0).getText().toString());
        bar.getChildAt(1).performClick();
        assertEquals("https://example.org/care", Screens.nextUrl(activity));
    }

    @Test
    public void colorsResolveNamesAndHex() {
        // The context passed is null. "clear" maps to transparent, and names match ignoring case.
        assertEquals(Color.TRANSPARENT, ColorUtils.resolveColor(null, "clear"));
        assertEquals(ColorUtils.resolveColor(null, "lightBlue"), ColorUtils.resolveColor(null, "lightblue"));
        // Hex with or without '#' gets full alpha, so "112233" gives 0xFF112233. Unknown names
        // fall back to black.
        assertEquals(0xFF112233, ColorUtils.resolveColor(null, "#112233"));
        assertEquals(0xFF112233, ColorUtils.resolveColor(null, "112233"));
        assertEquals(Color.BLACK, ColorUtils.resolveColor(null, "no such colour"));
        assertEquals(Color.BLACK, ColorUtils.resolveColor(null, ""));
        // Each channel goes from 0x40 (64) to 0x33 (51), about 80 percent of its value, and alpha
        // stays 0xFF.
        assertEquals(0xFF333333, ColorUtils.darken(0xFF404040));
    }

    @Test
    public void validationWithoutRulePasses() {
        // A new FormField has no "regex" entry, so validate returns true with no message.
        FormField field = new FormField();
        assertTrue(ValidationUtils.validate(field, "anything").first);
        assertNull(ValidationUtils.validate(field, "anything").second);
    }
}
