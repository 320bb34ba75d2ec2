/*
 * Robolectric tests for the table rows MainActivity builds from a screen's JSON: expandable
 * sections, filter headers, message detail, provider rows, message rows, link placement in sub
 * labels, and ChatMessage.fromJson parsing. start writes a screen's JSON with single quotes, turns
 * them into double quotes and launches it through Screens.start into the activity field. Every
 * helper afterwards reads from that activity, so calling start again moves them all to the new
 * screen. rows() collects the TableRow children of the controller's container, and first returns
 * the first view of a type anywhere under the root layout. confirm presses a named button in the
 * latest dialog and returns the url that was then opened.
 */
package com.gardafen.members.sdk.views.rows;

import static com.gardafen.members.sdk.Screens.find;
import static com.gardafen.members.sdk.Screens.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Rect;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.gardafen.members.sdk.MainActivity;
import com.gardafen.members.sdk.Screens;
import com.gardafen.members.sdk.views.ActionButtonView;
import com.gardafen.members.sdk.views.LinkSpan;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import app.db.ColorRes;
import app.db.ViewIds;
import app.listrows.ExpandableMessageRow;
import app.listrows.FilterHeaderRow;
import app.listrows.FilterRow;
import app.listrows.MessageDetailRow;
import app.listrows.ProviderRow;
import app.listrows.SublabelRow;
import rowdata.ChatMessage;
import rowdata.FilterItem;
import rowdata.LinkRowData;
import rowdata.MessageSection;

/** Jobs 2-7: the rows MainActivity builds from a screen's "rows" (and the message detail field), and their rules. */
@RunWith(RobolectricTestRunner.class)
public class RowsTest {

    /**
     * Replaced by each start call; views found before a later start belong to the old screen.
     */
    private MainActivity activity;

    /** Starts MainActivity on a screen (JSON written with ' for "), lets it lay out. */
    private void start(String name, String fields, String rows) {
        // Every apostrophe becomes a double quote, so row text cannot contain a literal
        // apostrophe; a \\' in the Java source becomes \", a JSON-escaped quote inside a string
        // value, as the HTML body in the links test needs.
        String json = ("{'name':'" + name + "','bar_color':'purple','fields':[" + fields + "],'rows':[" + rows + "]}").replace('\'', '"');
        activity = Screens.start(json);
        idle(0);
    }

    private <T extends View> T first(Class<T> type) {
        // List.get(0) throws when no view of the type exists, so a missing row fails the test
        // here.
        return find(activity.getRootLayout(), type).get(0);
    }

    /** The rows in the screen's container, in order. */
    private List<TableRow> rows() {
        List<TableRow> rows = new ArrayList<>();
        LinearLayout container = activity.controller.container;
        // Only direct children are checked, so rows held inside an expandable section are not
        // counted.
        for (int i = 0; i < container.getChildCount(); i++) {
            if (container.getChildAt(i) instanceof TableRow) rows.add((TableRow) container.getChildAt(i));
        }
        return rows;
    }

    private static String text(View row, int id) {
        // A missing id or a view that is not a TextView throws here instead of returning an empty
        // string.
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Taps the alert's button with this text and returns the url the browser was asked to open. */
    private String confirm(String button) {
        Dialog alert = ShadowDialog.getLatestDialog();
        // Every button with that text is clicked; if none matches, nothing is clicked before
        // nextUrl is read.
        for (Button b : find(alert.getWindow().getDecorView(), Button.class)) {
            if (b.getText().toString().equals(button)) b.performClick();
        }
        return Screens.nextUrl(activity);
    }

    private static LinkSpan[] links(Spanned text) {
        // Returns every LinkSpan over the whole text, in whatever order getSpans gives; starts
        // sorts their positions before comparing.
        return text.getSpans(0, text.length(), LinkSpan.class);
    }

    @Test
    public void expandableSectionOpensClosesAndPinsItsHeader() {
        // Twelve standard rows after the section give the scroll view enough content to scroll 30
        // px past the section's top.
        StringBuilder filler = new StringBuilder();
        for (int i = 0; i < 12; i++) filler.append(",{'type':'standard','name_label':'Row ").append(i).append("'}");
        start("Visits", "", "{'type':'expandable','header_title':'Past visits','rows':["
                + "{'type':'sublabel','name_label':'2024','sub_label_lower':'Two visits'},"
                + "{'type':'standard','name_label':'Checkup'}]}" + filler);
        ExpandableMessageRow section = first(ExpandableMessageRow.class);
        // The header is the title's parent, and its second child is the arrow whose rotation the
        // test reads.
        View header = (View) section.titleView.getParent();
        View arrow = ((ViewGroup) header).getChildAt(1);
        // The section's first child holds its own rows, built from the rows array inside the
        // expandable entry.
        ViewGroup sectionRows = (ViewGroup) section.getChildAt(0);

        assertEquals("Past visits", section.titleView.getText().toString());
        // The section holds its own rows; they are not in the screen's container.
        assertTrue(sectionRows.getChildAt(0) instanceof SublabelRow);
        assertTrue(sectionRows.getChildAt(2) instanceof StandardRow);
        // 13 is the 12 filler rows plus one more, so the sublabel and standard rows inside the
        // section are not among them.
        assertEquals(13, rows().size());
        // Collapsed, the section measures 55 px and the arrow is turned 180 degrees.
        assertEquals(55, section.getHeight());
        assertEquals(180, arrow.getRotation(), 0);

        // A header click toggles the section; idle(300) gives the change time to settle before
        // height and rotation are read.
        header.performClick();
        idle(300);
        assertTrue(section.getHeight() > 100);
        assertEquals(0, arrow.getRotation(), 0);

        // Scrolled 30 px into the open section, the header follows the top of the scroll view.
        ScrollView scroll = first(ScrollView.class);
        // getTop is relative to the scroll view's content, so scrolling 30 px past the section's
        // top must shift the header down by the same 30 px.
        scroll.scrollTo(0, section.getTop() + 30);
        assertEquals(30, header.getTranslationY(), 0);

        // Closing again restores the 55 px height and the 180 degree arrow and drops the header's
        // translation back to 0.
        header.performClick();
        idle(300);
        assertEquals(55, section.getHeight());
        assertEquals(180, arrow.getRotation(), 0);
        assertEquals(0, header.getTranslationY(), 0);

        // A section that starts open pins its header too.
        start("Visits", "", "{'type':'expandable','header_title':'Open','expanded':true,'rows':["
                + "{'type':'standard','name_label':'A'},{'type':'standard','name_label':'B'}]}" + filler);
        section = first(ExpandableMessageRow.class);
        first(ScrollView.class).scrollTo(0, section.getTop() + 30);
        assertEquals(30, ((View) section.titleView.getParent()).getTranslationY(), 0);

        // A last sublabel message builds no row; the section keeps its other rows.
        start("Visits", "", "{'type':'expandable','header_title':'Notes','rows':["
                + "{'type':'standard','name_label':'A'},{'type':'sublabel','name_label':'2023','sub_label_lower':'None'}]}");
        assertEquals(2, ((ViewGroup) first(ExpandableMessageRow.class).getChildAt(0)).getChildCount());
    }

    @Test
    public void filterWithHeaderShowsItsSuperHeader() {
        // A filter entry with filter_super_header builds a FilterHeaderRow placed before its
        // FilterRow.
        start("Providers", "", "{'type':'filter','name_label':'Dentists','filter_super_header':'Filter by specialty'}");
        LinearLayout container = activity.controller.container;
        FilterHeaderRow header = first(FilterHeaderRow.class);
        FilterRow filterRow = first(FilterRow.class);

        assertEquals("Filter by specialty", text(header, ViewIds.filterSuperHeader));
        assertTrue(container.indexOfChild(header) < container.indexOfChild(filterRow));
        // The first FilterItem in controller.filters is linked to the row built for it through
        // filterRowView.
        FilterItem filter = activity.controller.filters.get(0);
        assertEquals(filterRow, filter.filterRowView);
        assertEquals("Dentists", text(filterRow, ViewIds.name));
    }

    @Test
    public void messageDetailShowsHeaderAndPlacesItemsSideBySideWhenTheyFit() {
        // Doctor has no full_line, so it takes a whole line; Room and Floor set full_line false
        // and fit side by side; Notes is "A long note. " repeated 30 times, 390 characters, too
        // wide to sit beside Floor.
        start("Detail", "{'type':'messageDetail','data':{'field_data':{'header_title':'Visit','header_subtitle':'Today',"
                + "'details':[{'title':'Doctor','value':'Dr. Lee'},{'title':'Room','value':'4','full_line':false},"
                + "{'title':'Floor','value':'2','full_line':false},"
                + "{'title':'Notes','value':'" + "A long note. ".repeat(30) + "','full_line':false}]}}}", "");
        MessageDetailRow row = first(MessageDetailRow.class);

        Spanned header = (Spanned) row.headerView.getText();
        // Title and subtitle are joined by a space: "Visit" has 5 characters, so the subtitle
        // occupies 6 to 11.
        assertEquals("Visit Today", header.toString());
        ForegroundColorSpan subtitle = header.getSpans(6, 11, ForegroundColorSpan.class)[0];
        assertEquals(6, header.getSpanStart(subtitle));
        assertEquals(activity.getColor(ColorRes.headerSubtitle), subtitle.getForegroundColor());

        // Children: header, Doctor, value, Room, value, divider, Floor, value, divider, Notes, value, divider.
        View room = row.getChildAt(3);
        View floor = row.getChildAt(6);
        View notes = row.getChildAt(9);
        assertEquals("Dr. Lee", ((TextView) row.getChildAt(2)).getText().toString());
        assertTrue(room.getTop() > row.getChildAt(2).getTop());
        assertEquals(room.getTop(), floor.getTop());
        assertTrue(floor.getLeft() > room.getRight());
        // The divider between Room and Floor, which share a line, is VISIBLE; the one after Floor,
        // which ends its line, is INVISIBLE, so it keeps its space but is not drawn.
        assertEquals(View.VISIBLE, row.getChildAt(5).getVisibility());
        assertTrue(notes.getTop() > floor.getBottom());
        assertEquals(View.INVISIBLE, row.getChildAt(8).getVisibility());

        // An item after a full-line one starts a new line; the colour starts at the subtitle's last occurrence.
        start("Detail", "{'type':'messageDetail','data':{'field_data':{'header_title':'Claim 2','header_subtitle':'2',"
                + "'details':[{'title':'Room','value':'4','full_line':false},{'title':'Address','value':'1 Main St'},"
                + "{'title':'Floor','value':'2','full_line':false}]}}}", "");
        row = first(MessageDetailRow.class);
        header = (Spanned) row.headerView.getText();
        // The header is "Claim 2 2": the subtitle "2" appears at 6 inside the title and again at
        // 8, and the span starts at 8.
        assertEquals(8, header.getSpanStart(header.getSpans(0, header.length(), ForegroundColorSpan.class)[0]));
        // Children: header, Room, value, divider, Address, value, Floor, ...
        assertTrue(row.getChildAt(6).getTop() >= row.getChildAt(5).getBottom());

        // A longer label gets its new width on relayout while the row keeps its size.
        TextView roomLabel = (TextView) row.getChildAt(1);
        // After the label text changes, idle(100) lets a new layout pass run; the laid-out width
        // must then equal the measured width.
        roomLabel.setText("Room number");
        idle(100);
        assertEquals(roomLabel.getMeasuredWidth(), roomLabel.getWidth());
    }

    @Test
    public void providerRowShowsItsFieldsAndOpensTheProfile() {
        // A provider with every optional field set, including bh_accepts_video and
        // bh_not_accepting_new_patients.
        start("Providers", "", "{'type':'provider','name_label':'Dr. Ann','location_subtitle':'Springfield',"
                + "'gray_subtitle':'English, Spanish','bh_accepts_video':true,'vpcp_label':'VPCP',"
                + "'vpcp_tooltip':'Virtual primary care','available_now':'Available now','sub_label':'Family medicine',"
                + "'bh_not_accepting_new_patients':true,'profile_image':'http://localhost/ann.png',"
                + "'profile_url':'https://example.org/ann'}");
        ProviderRow row = first(ProviderRow.class);

        assertEquals("Dr. Ann", text(row, ViewIds.name));
        assertEquals("Springfield", text(row, ViewIds.location));
        // gray_subtitle is shown behind the prefix "Languages: ".
        assertEquals("Languages: English, Spanish", text(row, ViewIds.languages));
        assertEquals("Available now", text(row, ViewIds.availableNow));
        assertEquals(View.VISIBLE, row.findViewById(ViewIds.videoIcon).getVisibility());
        // Nothing in the JSON turns the prescribe icon on, so it stays GONE while the video icon
        // is shown.
        assertEquals(View.GONE, row.findViewById(ViewIds.prescribeIcon).getVisibility());
        assertEquals(View.VISIBLE, row.findViewById(ViewIds.profileImage).getVisibility());

        // Not accepting new patients: the notice comes first and the row is disabled.
        assertEquals("Not accepting new patients\n\nFamily medicine", text(row, ViewIds.subLabel));
        assertFalse(row.getRowData().enabled);
        // A disabled row gets no click listener and hides the carrot as INVISIBLE, so the carrot's
        // space is kept.
        assertFalse(row.hasOnClickListeners());
        assertEquals(View.INVISIBLE, row.findViewById(ViewIds.carrot).getVisibility());

        assertNoOverlap(row);

        // Tapping the vpcp label opens a popup; shadowOf on the application tracks the latest
        // PopupWindow shown.
        row.findViewById(ViewIds.vpcpLabel).performClick();
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());

        TextView profile = row.findViewById(ViewIds.profileLink);
        // The link text is the fixed word "Profile", and tapping it opens profile_url even though
        // the row itself is disabled.
        assertEquals("Profile", profile.getText().toString());
        profile.performClick();
        assertEquals("https://example.org/ann", Screens.nextUrl(activity));

        // Without an image, and in landscape beside it, the texts still stack without overlapping.
        start("Providers", "", "{'type':'provider','name_label':'Dr. Bo','available_now':'Now','sub_label':'Dentist'}");
        assertNoOverlap(first(ProviderRow.class));
        // Switches the Robolectric configuration to landscape for the activity started next.
        RuntimeEnvironment.setQualifiers("+land");
        start("Providers", "", "{'type':'provider','name_label':'Dr. Ann','location_subtitle':'Springfield',"
                + "'gray_subtitle':'English','vpcp_label':'VPCP','available_now':'Now','sub_label':'Family medicine',"
                + "'profile_image':'http://localhost/ann.png'}");
        row = first(ProviderRow.class);
        // In landscape the sub label sits to the right of the profile image instead of below it.
        assertTrue(row.findViewById(ViewIds.subLabel).getLeft() > row.findViewById(ViewIds.profileImage).getRight());
        assertNoOverlap(row);
    }

    /** No two shown texts or images of the row overlap once it is laid out. */
    private static void assertNoOverlap(ViewGroup row) {
        // Each kept rect is compared with every rect kept before it, so every pair of shown views
        // is checked once.
        List<Rect> shown = new ArrayList<>();
        for (View view : find(row, View.class)) {
            // Hidden views and views of zero height are skipped, so GONE or empty views never
            // count as overlapping.
            if (!(view instanceof TextView || view instanceof ImageView) || !view.isShown() || view.getHeight() == 0) continue;
            Rect rect = new Rect();
            view.getDrawingRect(rect);
            // getDrawingRect is in the view's own coordinates; offsetDescendantRectToMyCoords
            // shifts it by each parent's position up to the row, so all rects share one coordinate
            // system.
            row.offsetDescendantRectToMyCoords(view, rect);
            // Rect.intersects requires overlap of positive area, so views whose edges only touch
            // pass.
            for (Rect other : shown) assertFalse(rect + " overlaps " + other, Rect.intersects(rect, other));
            shown.add(rect);
        }
    }

    @Test
    public void messageRowExpandsCollapsesAndRunsItsActions() {
        start("MessageCenterDetail", "", "{'type':'message','name_label':'Care team','sub_label':'See you soon',"
                + "'sub_label_lower':'<b>Hi</b> there','actions':[{'title':'Reply','action':{'url':'https://example.org/reply'}}]}");
        MessageRow row = first(MessageRow.class);
        ActionButtonView reply = first(ActionButtonView.class);
        // A message row starts expanded.
        assertTrue(row.isExpanded());

        // A click collapses it: the body shows sub_label, and the name and the reply button become
        // visible.
        row.performClick();
        idle(300);
        assertFalse(row.isExpanded());
        assertEquals("See you soon", text(row, ViewIds.bodyText));
        assertEquals(View.VISIBLE, row.findViewById(ViewIds.nameText).getVisibility());
        assertEquals(View.VISIBLE, reply.getVisibility());

        reply.performClick();
        assertEquals("https://example.org/reply", Screens.nextUrl(activity));

        // Expanding again shows sub_label_lower's HTML as the plain text "Hi there" and hides the
        // name and the action button.
        row.performClick();
        idle(300);
        assertTrue(row.isExpanded());
        assertEquals("Hi there", text(row, ViewIds.bodyText));
        assertEquals(View.GONE, row.findViewById(ViewIds.nameText).getVisibility());
        assertEquals(View.GONE, reply.getVisibility());
    }

    @Test
    public void linksAskBeforeTheBrowserAndActionsStayInTheApp() {
        // A standard row with a V1 link (url given as an array), a message row with a V2 link
        // whose url is an in-app action, and a message row with an HTML body.
        start("Links", "", "{'type':'standard','name_label':'Plan','sub_label':'See terms',"
                + "'links':[{'string':'terms','url':['https://example.org/terms']}]},"
                + "{'type':'message','name_label':'Nurse','sub_label':'Hello','sub_label_lower':'Tap here to close',"
                + "'links':[{'string':'here','url':'http://gardafen/action/close'}]},"
                + "{'type':'message','name_label':'Clinic','use_html_body':true,"
                + "'sub_label_lower':'Visit <a href=\\'https://example.org/site\\'>our site</a> today<br/> <br>'}");
        List<TableRow> rows = rows();

        // V1 link in the sub label: asks, then opens the browser.
        TextView subLabel = rows.get(0).findViewById(ViewIds.subLabel);
        // Calling the span's onClick, as a tap would, opens an alert first; confirm presses its
        // Okay button.
        links((Spanned) subLabel.getText())[0].onClick(subLabel);
        assertEquals("https://example.org/terms", confirm("Okay"));

        // HTML body: the anchor becomes its own view; trailing breaks are dropped.
        MessageRow html = (MessageRow) rows.get(2);
        assertEquals("Visit ", text(html, ViewIds.bodyText));
        // The HTML body is split at the anchor: text before it goes in bodyText, the anchor in a
        // view tagged collapsible_link, and the rest in one tagged collapsible.
        TextView link = html.findViewWithTag("collapsible_link");
        assertEquals("our site", link.getText().toString());
        assertEquals(" today", ((TextView) html.findViewWithTag("collapsible")).getText().toString());
        link.performClick();
        // An HTML anchor's alert confirms with "Continue" instead of "Okay".
        assertEquals("https://example.org/site", confirm("Continue"));

        // V2 action link in the body: handled in the app, no alert.
        links(rows.get(1).getRowData().subLabelLower)[0].onClick(rows.get(1));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void linkPlacementRules() {
        start("Links", "", "{'type':'standard','sub_label':'a terms b terms c terms','sub_label_lower':'lower extra',"
                + "'links':[{'string':'terms','url':['https://example.org/1','https://example.org/2']},"
                + "{'string':'extra','url':['https://example.org/x']}]},"
                + "{'type':'message','sub_label':'x one y one z one',"
                + "'links':[{'string':'one','url':'https://example.org/1'},{'string':'one','url':'https://example.org/1b'},"
                + "{'string':'one','url':'https://example.org/1c','range':'{5,3}'}]},"
                + "{'type':'standard','sub_label':'See terms','links':[{'string':'terms','url':['https://a','https://b','https://c']}]},"
                + "{'type':'standard','sub_label':'Order here or pick up here.','links':[{'string':'here','url':['','https://pickup.example.org/']}]},"
                + "{'type':'message','sub_label':'x one y one','links':[{'string':'one','url':''},{'string':'one','url':'https://example.org/2'}]}");
        List<TableRow> rows = rows();

        // V1: the n-th url of an entry goes to the n-th occurrence of its text; text missing from the
        // sub label is looked for in the lower sub label.
        assertEquals(List.of(2, 10), starts(rows.get(0).getRowData().subLabel));
        assertEquals(List.of(6), starts(rows.get(0).getRowData().subLabelLower));

        // V2: the search goes on after the previous entry's link; a range starts it again at its start.
        assertEquals(List.of(2, 8, 8), starts(rows.get(1).getRowData().subLabel));

        // More urls than occurrences: the one occurrence gets the first url.
        Spanned terms = rows.get(2).getRowData().subLabel;
        // "terms" occurs once, at 4 in "See terms", and gets the first of three urls.
        assertEquals(List.of(4), starts(terms));
        links(terms)[0].onClick(rows.get(2));
        assertEquals("https://a", confirm("Okay"));

        // An empty url links nothing and uses up its occurrence, in V1 and V2.
        Spanned pickup = rows.get(3).getRowData().subLabel;
        // In "Order here or pick up here." the empty first url uses up "here" at 6, so only the
        // occurrence at 22 is linked.
        assertEquals(List.of(22), starts(pickup));
        links(pickup)[0].onClick(rows.get(3));
        assertEquals("https://pickup.example.org/", confirm("Okay"));
        // In "x one y one" the V2 entry with an empty url uses up "one" at 2, so the next entry
        // links the one at 8.
        assertEquals(List.of(8), starts(rows.get(4).getRowData().subLabel));
    }

    private static List<Integer> starts(Spanned text) {
        List<Integer> starts = new ArrayList<>();
        for (LinkSpan span : links(text)) starts.add(text.getSpanStart(span));
        // sort(null) sorts in natural order, so the positions compare as ascending lists whatever
        // order the spans came in.
        starts.sort(null);
        return starts;
    }

    @Test
    public void rowJsonGivesTheKindAndFlagsItsTypeNames() throws Exception {
        JSONArray rows = new JSONArray(("[{'type':'filter'},{'type':'provider','vpcp_label':'V'},{'type':'message'},"
                + "{'type':'sublabel'},{'type':'expandable','expanded':true,'rows':[{'type':'standard','enabled':false}]},"
                + "{'type':'standard','member_id':7,'num_threads':3}]").replace('\'', '"'));
        // fromJson turns each row object into a ChatMessage, choosing a subclass or a flag by its
        // type.
        List<ChatMessage> messages = ChatMessage.fromJson(rows);

        assertTrue(messages.get(0) instanceof FilterItem);
        assertEquals("V", ((LinkRowData) messages.get(1)).vpcpLabel);
        assertTrue(messages.get(2).useMessageCell);
        assertTrue(messages.get(3).useMessageHeaderExtraCell);
        MessageSection section = (MessageSection) messages.get(4);
        assertTrue(section.expanded);
        // The section itself is added to the screen, but its nested rows are marked doNotAddView,
        // and enabled false on the nested row is kept.
        assertFalse(section.doNotAddView);
        assertTrue(section.rowData.get(0).doNotAddView);
        assertFalse(section.rowData.get(0).enabled);
        ChatMessage standard = messages.get(5);
        // A standard row defaults to enabled with a carrot shown.
        assertTrue(standard.enabled && standard.showCarrot);
        assertEquals(7, standard.memberID);
        // attachmentID is -1 when no attachment id is given, while member_id 7 is read as given.
        assertEquals(-1, standard.attachmentID);
        assertEquals(3, standard.tdMessage.numThreads);
        // num_threads fills tdMessage on the standard row; the filter row has none, and its
        // tdMessage stays null.
        assertNull(messages.get(0).tdMessage);
    }
}
