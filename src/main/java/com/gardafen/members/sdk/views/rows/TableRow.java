/*
 * Binds one ChatMessage into a row built on RelativeLayout. Each bind method looks up a child view
 * by id, stores it in a field, and fills it from the message: name, sender, sub-label, body, right
 * label, badge, images, thumbnail, tag label, carrot and background. Link descriptors in the
 * message's raw JSON become clickable, colored LinkSpans on the sub-label texts through
 * applyLinkSpan. An HTML body goes through buildSpannedText, which records each link's URL in
 * linkUrls. splitIntoViews then reads that map while it breaks the body into stacked text views.
 * applyFonts styles only the views that earlier bind calls stored, so it must run after them.
 */
package com.gardafen.members.sdk.views.rows;

import rowdata.ChatMessage;
import rowdata.FilterItem;
import rowdata.LinkRowData;
import rowdata.MessageSection;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.os.Build;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.view.ViewCompat;

import com.gardafen.members.sdk.AppConfig;
import com.gardafen.members.sdk.MainActivity;
import com.gardafen.members.sdk.api.ApiEndpoints;
import com.gardafen.members.sdk.data.AppTypeface;
import com.gardafen.members.sdk.data.FormField;
import com.gardafen.members.sdk.views.ActionClickListener;
import com.gardafen.members.sdk.views.LinkSpan;
import com.gardafen.members.sdk.views.TDTextView;
import com.gardafen.members.sdk.views.TagLabel;
import com.gardafen.members.sdk.views.WebImageView;
import com.gardafen.members.sdk.views.spinner.ProgressSpinner;

import app.crypto.FontProvider;
import app.crypto.Logger;
import app.crypto.ColorUtils;

import app.db.ColorRes;
import app.db.DimenIds;
import app.db.DrawableRes;
import app.db.ViewIds;

import app.accessibility.TextAccessibilityDelegate;

import listeners.ViewTouchListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

import chat.ChatController;
import mg.SubScreenController;

import nh.RippleHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.listrows.SublabelRow;

import sh.ImageLoadCallback;

/**
 * Subclasses choose which protected bind methods to call and in what order; the fields below hold
 * the views found by those calls.
 */
public class TableRow extends RelativeLayout {
    /**
     * Starts true and changes only through expand and collapse.
     */
    public boolean expanded = true;

    /**
     * Never assigned in this class, yet applyBackground and applyHeaderBackground call methods on
     * it, so a subclass must set it before those run.
     */
    public View backgroundView;

    // Views
    TextView nameView;
    /**
     * These fields are filled by the matching bind methods and stay null until those are called;
     * tagLabel is not assigned anywhere here, since bindTagLabel only returns the label it finds.
     */
    TextView senderView;
    TextView subLabelView;
    TextView rightLabelView;
    TextView badgeView;
    TextView bodyView;
    TagLabel tagLabel;

    // Reference to the data object that is attached to this view
    protected ChatMessage rowData;

    /**
     * Maps the raw text of each HTML link, taken from its marker through its label, to that link's
     * URL. buildSpannedText fills it and findLinkUrl searches it; nothing here clears it, so
     * entries from earlier binds of the same row remain.
     */
    private HashMap<String,String> linkUrls = new HashMap<String, String>();

    public TableRow(Context context, AttributeSet attrs){
        super(context, attrs);
        }

    public TableRow(Context context) {
        super(context);
    }

    public boolean isExpanded() {
        return expanded;
    }

    public ChatMessage getRowData() {
        return rowData;
    }

    /**
     * An action-scheme URL goes straight to the controller. Any other URL first shows a
     * confirmation alert, and only its Continue button opens the URL in an external viewer.
     */
    private void openLink(final String url, final ChatController chat, View view) {
        if (url.startsWith("http://gardafen/action/")) {
            chat.handleAction(url);
        } else {
            ArrayList<FormField> continueButton = new ArrayList<>();
            String buttonColor = chat.screen.barColor;
            FormField field = new FormField();
            field.title = AppConfig.localizer.translate("Continue");
            field.color = buttonColor;
            // The button color falls back from the bar color to the background color, and to
            // lightBlue when both are white or clear. For example, bar "" with background "navy"
            // gives navy, while bar "white" with background "clear" gives lightBlue.
            if (buttonColor.isEmpty() || buttonColor.equalsIgnoreCase("white")) {
                if (chat.screen.backgroundColor.equalsIgnoreCase("white") || chat.screen.backgroundColor.equalsIgnoreCase("clear")) {
                    field.color = "lightBlue";
                } else {
                    field.color = chat.screen.backgroundColor;
                }
            }
            field.clickActionListener = new ActionClickListener() {
                @Override
                public void onActionClick(FormField cause) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    // This starts the intent from the static MainActivity instance, unlike the
                    // span listener in applyLinkSpan, which uses chat.activity.
                    MainActivity.instance.startActivity(intent);
                }
            };
            continueButton.add(field);
            // Show Alert
            String title = AppConfig.localizer.translate("Opening link...");
            String body = AppConfig.localizer.translate("You will be redirected to an external webpage");
            // The cancel caption comes from the platform's string resource. Only the Continue
            // field's listener leads to the external page.
            MainActivity.instance.showAlert(title, null, body, chat.activity.getString(android.R.string.cancel), continueButton, false, null);
        }

    }

    /**
     * Both image-load callbacks call this, so the spinner disappears whether the load succeeds or
     * fails.
     */
    private void hideSpinner() {
        ProgressSpinner spinner = findViewById(ViewIds.spinner);
        if(spinner != null) {
            spinner.setVisibility(GONE);
        }
    }

    /**
     * Links the first occurrence of linkText at or after lastIndex. It returns the end of that
     * occurrence so the caller can move on to the next one. The end is returned even when url is
     * empty, which skips that occurrence; without an occurrence, lastIndex is returned.
     */
    private int applyLinkSpan(final String url, final ChatController chat, Spannable subLabelText, String linkText, int lastIndex) {
        String fullText = subLabelText.toString();
        // The search starts at lastIndex. For example, text "a or a" with linkText "a" and
        // lastIndex 1 finds index 5 and returns 6. A miss gives -1, so lastIndex is returned
        // unchanged.
        int linkStart = fullText.indexOf(linkText, lastIndex);
        int linkEnd = linkStart < 0 ? lastIndex : linkStart + linkText.length();
        if (!url.isEmpty()) {
            if(linkStart >= 0) {
                LinkSpan span = new LinkSpan() {
                    @Override
                    public void onClick(View widget) {
                        // Clicks follow the same rule as openLink, but with the captions "Okay"
                        // and "Go to Browser" and the activity taken from the controller.
                        if (url.startsWith("http://gardafen/action/")) {
                            chat.handleAction(url);
                        } else {
                            ArrayList<FormField> continueButton = new ArrayList<>();
                            String buttonColor = chat.screen.barColor;
                            FormField field = new FormField();
                            field.title = AppConfig.localizer.translate("Okay");
                            field.color = buttonColor;
                            if (buttonColor.isEmpty() || buttonColor.equalsIgnoreCase("white")) {
                                if (chat.screen.backgroundColor.equalsIgnoreCase("white") || chat.screen.backgroundColor.equalsIgnoreCase("clear")) {
                                    field.color = "lightBlue";
                                } else {
                                    field.color = chat.screen.backgroundColor;
                                }
                            }
                            field.clickActionListener = new ActionClickListener() {
                                @Override
                                public void onActionClick(FormField cause) {
                                    Intent intent = new Intent(Intent.ACTION_VIEW);
                                    intent.setData(Uri.parse(url));
                                    chat.activity.startActivity(intent);
                                }
                            };
                            continueButton.add(field);
                            // Show Alert
                            String title = AppConfig.localizer.translate("Go to Browser");
                            String body = AppConfig.localizer.translate("You will be redirected to an external webpage");
                            chat.activity.showAlert(title, null, body, chat.activity.getString(android.R.string.cancel), continueButton, false, null);
                        }
                    }
                };

                // EXCLUSIVE_EXCLUSIVE keeps text inserted right at either edge out of the link.
                subLabelText.setSpan(span, linkStart, linkText.length()+ linkStart, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                // The link color follows the same fallback as the button color, except that white
                // or clear screens get purple.
                String linkColor = chat.screen.barColor;
                if (linkColor.isEmpty() || linkColor.equalsIgnoreCase("white")) {
                    if (chat.screen.backgroundColor.equalsIgnoreCase("white") || chat.screen.backgroundColor.equalsIgnoreCase("clear")) {
                        linkColor = "purple";
                    } else {
                        linkColor = chat.screen.backgroundColor;
                    }
                }
                // The color span covers exactly the same range as the click span, so the text that
                // looks like a link is the text that responds.
                subLabelText.setSpan(new ForegroundColorSpan(ColorUtils.resolveColor(chat.activity, linkColor)), linkStart, linkText.length()+ linkStart, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return linkEnd;
    }

    /**
     * Breaks the body into pieces that alternate between plain and linked text, and shows them as
     * a chain of stacked text views.
     */
    private void splitIntoViews(Spanned buildSpannedText, final ChatController chat) {
        ArrayList<CharSequence> spans = new ArrayList<CharSequence>();
        int position = 0;
        int nextPosition = 0;

        do {
            // nextSpanTransition returns the next index where a LinkSpan starts or ends, or the
            // text length when there is none. For example, "Read here now" with a span over "here"
            // yields "Read ", "here" and " now". Empty text still yields one empty piece, because
            // the loop body runs once.
            nextPosition = buildSpannedText.nextSpanTransition(position, buildSpannedText.length(), LinkSpan.class);
            CharSequence subSequence = buildSpannedText.subSequence(position, nextPosition);
            spans.add(subSequence);
            position = nextPosition;
        }
        while (nextPosition < buildSpannedText.length());

        // Set the first portion of text into the body view.
        final ViewGroup parent = (ViewGroup) bodyView.getParent();

        int lastId = 0;
        View.OnClickListener onClickListener;
        for (int i = 0; i < spans.size(); i++) {
            TextView view;
            boolean linkedText;
            RelativeLayout.LayoutParams lp;
            // The first piece reuses the existing body view; every later piece gets a new view
            // that is placed below the previous one through lastId.
            if (i == 0) {
                view = bodyView;
            } else {
                view = new TDTextView(bodyView.getContext(), null);
                view.setId(View.generateViewId());
                view.setTextColor(Color.BLACK);
                view.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);

                // Create layout parameters for the view
                lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);
                if (i > 0) {
                    lp.addRule(RelativeLayout.BELOW, lastId);
                }

                view.setLayoutParams(lp);

                parent.addView(view);

                // Odd-indexed pieces are treated as links. Each one is clickable only when
                // findLinkUrl finds a non-empty URL for its text.
                if (i % 2 == 1) {
                    view.setTag("collapsible_link");
                    final String url = findLinkUrl(spans.get(i).toString());
                    linkedText = url != null && !url.isEmpty();
                    if (linkedText) {
                        onClickListener = new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                openLink(url, chat, v);
                            }
                        };
                        view.setOnClickListener(onClickListener);
                    }
                    if (this instanceof MessageRow) {
                        // Only MessageRow subclasses get a delegate. Linked pieces get a text
                        // delegate whose supplier always returns true; unlinked odd pieces are
                        // tied to the body view and the row instead.
                        ViewCompat.setAccessibilityDelegate(view, linkedText ? new TextAccessibilityDelegate(view, () -> true) : new ViewTouchListener(bodyView, ((MessageRow)this)));
                    }
                } else {
                    view.setTag("collapsible");
                }
            }

            ((TextView)view).setText(spans.get(i));
            // The id is remembered so the next piece can be placed under this one.
            lastId = view.getId();
        }
    }

    /**
     * Null or empty input returns an empty builder. Input without any anchor is simply passed
     * through Html.fromHtml.
     */
    private Spanned buildSpannedText(String buildFullText, final ChatController chat) {
        if(buildFullText == null || buildFullText.isEmpty())  return new SpannableStringBuilder();

        // Anchors become plain markers, so Html.fromHtml keeps the href text as visible characters
        // that the loop below can read. Only the exact lowercase "<a href=" is rewritten; other
        // spellings of an anchor reach fromHtml unchanged.
        buildFullText = buildFullText.replaceAll("<a href=", "{td link}");
        buildFullText = buildFullText.replaceAll("</a>", "{link}");

        if(buildFullText.contains("{td link}")) {
            Spanned formattedText = Html.fromHtml(buildFullText);
            SpannableStringBuilder formattedHTML = new SpannableStringBuilder(formattedText);

            // Each pass handles the last remaining opening marker together with the last closing
            // marker. Working from the end means the deletions never shift the positions of the
            // markers still to come.
            while(formattedHTML.toString().contains("{td link}")) {
                int openIndex = formattedHTML.toString().lastIndexOf("{td link}");
                // The single-quote form "'>" is tried first. A result of 1 or less, which includes
                // -1 for not found, falls back to the double-quote form.
                int closeIndex = formattedHTML.toString().indexOf("'>", openIndex);
                if(closeIndex <= 1) {
                    closeIndex = formattedHTML.toString().indexOf("\">", openIndex);
                }
                int endIndex = formattedHTML.toString().lastIndexOf("{link}");
                String url = formattedHTML.toString().substring(openIndex+9+1, formattedHTML.toString().indexOf(">", openIndex)-1);

                CharSequence charSequence = formattedHTML.subSequence(openIndex, endIndex);
                String dictionaryKey = charSequence.toString();

                linkUrls.put(dictionaryKey, url);

                LinkSpan span = new LinkSpan() {
                    @Override
                    public void onClick(View widget) {
                    }
                };
                // Both spans first cover the marker through the label. The two deletions below
                // then shrink them until they cover only the label.
                formattedHTML.setSpan(span, openIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                formattedHTML.setSpan(new ForegroundColorSpan(ColorUtils.resolveColor(MainActivity.instance, "purple")), openIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                // The 6-character closing marker is removed before the prefix. Removing the prefix
                // first would move endIndex.
                formattedHTML.replace(endIndex, endIndex+6, "");
                // This deletes from the marker through the quote and ">" at closeIndex+1. The text
                // after it shifts left, and the spans shrink with it.
                formattedHTML.replace(openIndex, closeIndex+2, "");
            }
            return formattedHTML;
        }

        Spanned formattedText = Html.fromHtml(buildFullText);

        return formattedText;
    }

    /**
     * Returns the URL of the first key that contains the given text, or null when no key does.
     * HashMap iteration order is unspecified, so when several keys match, which one is chosen is
     * not fixed.
     */
    private String findLinkUrl(String substring) {
        Set<String> keys = linkUrls.keySet();

        for(String key : keys) {
            if(key.contains(substring)) {
                return linkUrls.get(key);
            }
        }

        return null;
    }

    /**
     * The "24/7" label takes precedence over the mail-order label. When neither applies, or the
     * tag view is missing, nothing changes and the found view, or null, is returned.
     */
    public static TagLabel bindTagLabel(View rootView, boolean is247Eligible, String maColor, boolean isMailOrder) {
        TagLabel tagLabel = rootView.findViewById(ViewIds.tagLabel);
        String labelText = null;

        if(is247Eligible) {
            labelText = "24/7";
        } else if(isMailOrder) {
            labelText = AppConfig.localizer.translate("Mail Order");
        }

        if (tagLabel != null && labelText != null) {
            if (maColor == null || maColor.isEmpty()) {
                // A null or empty color defaults to green.
                maColor = "green";
            }

            tagLabel.setColor(ColorUtils.resolveColor(rootView.getContext(), maColor));
            tagLabel.setText(labelText);
            // The root view's tag is set to the label text, so any later reader of that tag sees
            // which label was shown.
            rootView.setTag(labelText);
            tagLabel.setVisibility(VISIBLE);

            // When a label is shown, rootView must contain the name view. Dropping LEFT_OF and
            // using wrap content lets the name sit at its natural width next to the tag.
            RelativeLayout.LayoutParams nameParams = (RelativeLayout.LayoutParams) rootView.findViewById(ViewIds.name).getLayoutParams();
            nameParams.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
            nameParams.removeRule(RelativeLayout.LEFT_OF);

        }
        return tagLabel;
    }

    /**
     * Sublabel rows hide the view. Other rows set the text only when the message is neither link
     * data nor the "YOU HAVE NO MESSAGES" row, and data.nameLabel must not be null.
     */
    protected void bindSubLabel(ChatMessage data) {
        // Get the views
        subLabelView = findViewById(ViewIds.subLabel);

        if (subLabelView != null) {
            if(this instanceof SublabelRow) {
                subLabelView.setVisibility(View.GONE);
            }else {
                if (data.subLabel != null) {
                    if (!(data instanceof LinkRowData) && !data.nameLabel.equals("YOU HAVE NO MESSAGES")) {
                        subLabelView.setText(data.subLabel);
                    }

                    Spannable subLabelText = data.subLabel;
                    // The movement method is installed only when LinkSpans are present, because
                    // without it taps on a span never reach its onClick.
                    final LinkSpan[] spans = subLabelText.getSpans(0, subLabelText.toString().length() - 1, LinkSpan.class);
                    if (spans.length > 0) {
                        subLabelView.setMovementMethod(LinkMovementMethod.getInstance());
                    }
                }
            }
        }
    }

    /**
     * Both the member id and the attachment id must differ from -1. A non-empty iconPath wins;
     * otherwise the URL is built from the ids. For example, member 7 and attachment 9 give baseUrl
     * followed by "//get_image/large?member_id=7&member_attachment_id=9".
     */
    protected void bindMemberImage(ChatController chat, ChatMessage data) {
        if (data.memberID != -1 && data.attachmentID != -1 && findViewById(ViewIds.imageContainer) != null) {
            findViewById(ViewIds.imageContainer).setVisibility(View.VISIBLE);
            String imgUrl;
            if(data.iconPath != null && !data.iconPath.isEmpty()) {
                imgUrl = data.iconPath;
            } else {
                imgUrl = ApiEndpoints.baseUrl + "//get_image/large?member_id=" + data.memberID + "&member_attachment_id=" + data.attachmentID;
            }
            // The load runs only when the row's context is MainActivity; in any other context the
            // container is shown but no image is requested.
            if (getContext() instanceof MainActivity) {
                ((MainActivity) getContext()).loadImage(imgUrl, findViewById(ViewIds.image), new ImageLoadCallback() {
                    @Override
                    public void onFailed() {
                        hideSpinner();
                    }

                    @Override
                    public void onLoaded(Bitmap bmp) {
                        hideSpinner();
                    }
                }, false);
            }
        }
    }

    protected void bindStoredImages(ChatController chat, ChatMessage data) {
        // storedImageID and storedImageID2 are drawable resource ids, with -1 meaning none. The
        // secondary image is considered only when the primary one is shown.
        if (data.storedImageID != -1 && findViewById(ViewIds.imageContainer) != null) {
            findViewById(ViewIds.imageContainer).setVisibility(View.VISIBLE);
            ((ImageView) findViewById(ViewIds.image)).setImageDrawable(chat.activity.getResources().getDrawable(data.storedImageID));
            if(data.storedImageID2 != -1 && findViewById(ViewIds.secondaryImageContainer) != null) {
                findViewById(ViewIds.secondaryImageContainer).setVisibility(View.VISIBLE);
                ((ImageView) findViewById(ViewIds.secondaryImage)).setImageDrawable(chat.activity.getResources().getDrawable(data.storedImageID2));
            }
        }
    }

    /**
     * The row goes in at childCount-1, just before the container's current last child, and its
     * divider goes right after it. For example, with 5 children the row takes index 4 and the
     * divider index 5.
     */
    protected void addRow(ChatController controller, ChatMessage item, int rowNum, LinearLayout accumulator) {
        addRowView(controller, item, rowNum, accumulator, controller.container.getChildCount()-1, controller instanceof SubScreenController);
    }

    /**
     * A null item still gets its row added, but no divider. An item with doNotAddView set adds
     * neither the row nor the divider.
     */
    protected void addRowView(ChatController controller, ChatMessage item, int rowNum, LinearLayout accumulator, int atIndex, boolean isSubScreen) {
        // Apply accessibility id to this row
        if(item != null && item.hideFromPrinting && !AppConfig.isAccessibilityOn())
        {
            // When no accessibility service is running, rows hidden from printing get a "noprint"
            // description in place of the list-row description.
            setContentDescription("noprint" + rowNum);
        }
        else if (AppConfig.accessibilityEnabled && !AppConfig.isAccessibilityOn())
        {
            // For example, row 3 named "Inbox" gets "_ListRow_3|Inbox". An empty or null name
            // leaves just "_ListRow_3".
            StringBuilder contentDescription = new StringBuilder("_ListRow_" + rowNum);
            if(item != null && item.nameLabel != null && !item.nameLabel.isEmpty()) {
                contentDescription.append("|");
                contentDescription.append(item.nameLabel);
            }
            setContentDescription(contentDescription.toString());
        }

        // Add row to controller container
        if(item == null || !item.doNotAddView) {
            if (accumulator != null) {
                accumulator.addView(this);
            } else {
                controller.container.addView(this, atIndex);
            }
        }

        if(item != null && !item.doNotAddView) {
            // Add divider
            addDivider(controller, item, accumulator, atIndex + 1, isSubScreen);
        }

    }

    /**
     * The name font depends on whether the image is visible at call time. It is bold primary with
     * a visible image and secondary otherwise, so call this after the image binds.
     */
    public void applyFonts() {
        if (rightLabelView != null) {
            AppTypeface.setFont(rightLabelView, FontProvider.regular());
        }

        ImageView imageView = findViewById(ViewIds.image);
        boolean hasImage = false;
        if (null != imageView && View.VISIBLE == imageView.getVisibility()) {
            hasImage = true;
        }

        if (null != nameView) {
            if (hasImage) {
                AppTypeface.setFont(nameView, FontProvider.getPrimary().inBold());
            } else {
                AppTypeface.setFont(nameView, FontProvider.getSecondary());
            }
        }

        if (null != subLabelView) {
            AppTypeface.setFont(subLabelView, FontProvider.caption());
        }

        if (null != tagLabel) {
            tagLabel.refresh();
        }
    }

    /**
     * Only enabled rows that are neither FilterItem nor MessageSection get a click listener and a
     * ripple. The listener passes r, not necessarily this, to the controller.
     */
    protected void setupClick(final ChatController chat, final ChatMessage row, final TableRow r) {
        if (row.enabled) {
            if (!(row instanceof FilterItem) && !(row instanceof MessageSection)) {
                setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        chat.onRowClicked(r);
                    }
                });
                RippleHelper.apply(this);
            }
        }
    }

    /**
     * The image view is reused for the arrow, and a view with ViewIds.name must exist, because its
     * font is set without a null check.
     */
    protected void bindArrowImage(ChatController controller) {
        // Arrow
        ImageView img = findViewById(ViewIds.image);
        if (img != null) {
            img.setImageDrawable(controller.activity.getResources().getDrawable(DrawableRes.arrow));
            img.setVisibility(View.VISIBLE);
            TDTextView tv = findViewById(ViewIds.name);
            AppTypeface.setFont(tv, FontProvider.getPrimary().inBold());
            TDTextView senderView = findViewById(ViewIds.sender);
            if (senderView != null) {
                AppTypeface.setFont(senderView, FontProvider.title().inBold());
            }
        }
    }

    /**
     * suppressEvents ends up true after expand and after collapse, whatever its value was before
     * the call.
     */
    public void expand() {
        AppConfig.suppressEvents = false;
        expanded = true;
        AppConfig.suppressEvents = true;
    }

    public void collapse() {
        AppConfig.suppressEvents = false;
        expanded = false;
        AppConfig.suppressEvents = true;
    }

    /**
     * StateListDrawable uses the first state that matches. The empty state set matches everything,
     * so it must stay last, or the focused color would never show.
     */
    protected Drawable createStateDrawable(int color) {
        StateListDrawable stateDrawable = new StateListDrawable();

        final ColorDrawable highlightedDrawable = new ColorDrawable(resolveTint(color));
        final ColorDrawable whiteDrawable = new ColorDrawable(color);

        stateDrawable.addState(new int[] {android.R.attr.state_focused}, highlightedDrawable);
        stateDrawable.addState(new int[] { }, whiteDrawable);

        return stateDrawable;
    }

    /**
     * Subclasses can override this to change the focused shade; by default it darkens the base
     * color.
     */
    protected int resolveTint(final int color) {
        return ColorUtils.darken(color);
    }

    protected void applyBackground(ChatController chat, ChatMessage data, int rowIndex) {
        // On API 26 and later the platform focus highlight is turned off, so the drawable's
        // focused state gives the only focus feedback.
        if (Build.VERSION.SDK_INT >= 26) {
            setDefaultFocusHighlightEnabled(false);
        }
        // rawData must be non-null here. A custom color applies only when the data has both
        // background_color and updated_at and the subject is not the consult summary; otherwise
        // the row background resource is used.
        if(data.rawData.has("background_color") && data.rawData.has("updated_at")
                && !data.rawData.optString("subject", "").equals("Your consult summary:")) {
            String bgColor = data.rawData.optString("background_color", "white");
            // "gray" becomes messageCellGray for row 0 and white for every other row. Row 0 on a
            // screen whose name contains "detail" also becomes messageCellGray. For example,
            // "blue" at row 0 on "MessageDetail" gives messageCellGray, and "gray" at row 2 gives
            // white.
            if (bgColor.equals("gray") || (rowIndex == 0 && chat.screen.name.toLowerCase().contains("detail"))) {
                bgColor = rowIndex == 0 ? "messageCellGray" : "white";
            }
            int baseColor = ColorUtils.resolveColor(chat.activity, bgColor);
            backgroundView.setBackground(createStateDrawable(baseColor));
        } else {
            backgroundView.setBackgroundResource(DrawableRes.rowBackground);
        }

        // This runs last, so the header gray overrides whatever background was set above.
        applyHeaderBackground(chat, data);
    }

    protected void applyHeaderBackground(ChatController chat, ChatMessage data) {
        if(data.useMessageHeaderExtraCell) {
            int baseColor = ColorUtils.resolveColor(chat.activity, "messageCellGray");
            backgroundView.setBackground(createStateDrawable(baseColor));
        }
    }

    /**
     * rowIndex is the container insertion index, used only when there is no accumulator. The cast
     * assumes the controller's divider carries LinearLayout parameters.
     */
    protected void addDivider(ChatController controller, ChatMessage data, LinearLayout accumulator, int rowIndex, boolean isSubscreen) {
        if(data != null && !data.hideBottomDivider) {
            View divider = controller.createDivider(false, isSubscreen);

            if (controller.screen.name.equalsIgnoreCase("MessageCenter")) {
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) divider.getLayoutParams();
                layoutParams.rightMargin = 0;
                // On the MessageCenter screen the divider is inset only on the left, by the
                // dimension resource.
                layoutParams.leftMargin = Math.round(controller.activity.getResources().getDimension(DimenIds.dividerMargin));
                divider.setLayoutParams(layoutParams);
            }

            if (accumulator != null) {
                accumulator.addView(divider);
            } else {
                controller.container.addView(divider, rowIndex);
            }
        }
    }

    protected void showBranding(ChatMessage data) {
        View brandingView = findViewById(ViewIds.brandingView);
        // This only ever shows the branding view; nothing here hides it when isBranded is false.
        if(data.isBranded && brandingView != null)  {
            brandingView.setVisibility(View.VISIBLE);
        }
    }

    protected void bindCarrot(ChatMessage data) {
        ImageView carrotView = findViewById(ViewIds.carrot);
        if(carrotView != null) {
            if(data.brandColor != null && !data.brandColor.isEmpty()) {
                // A brand color tints the carrot.
                carrotView.setColorFilter(ColorUtils.resolveColor(this.getContext(), data.brandColor));
            }

            if(!data.showCarrot) {
                // INVISIBLE keeps the carrot's space in the layout, so the other views do not
                // move.
                carrotView.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * With ellipsizing disabled, plain bodies are capped at 12 lines; HTML bodies get 99 lines in
     * bindBody instead.
     */
    protected void bindBodyEllipsize(ChatMessage data) {
        if(data.disableEllipsize) {
            bodyView = findViewById(ViewIds.body);
            if (bodyView != null) {
                bodyView.setEllipsize(null);
                if (!data.useHTMLBody) {
                    bodyView.setMaxLines(12);
                }
            }
        }

    }

    /**
     * Each link entry pairs one text with an array of URLs, and each URL links the next occurrence
     * of that text, starting again from 0 for each entry. For example, "here" with URLs ["u1",
     * "u2"] in "here and here" links 0 to 4 and then 9 to 13. subLabel must be non-null.
     */
    protected void parseLinksV1(ChatController chat, ChatMessage chatMessage) {
        if(chatMessage.rawData == null || !chatMessage.rawData.has("links")) return;

        try {
            JSONArray links = chatMessage.rawData.getJSONArray("links");
            if (links.length() > 0) {
                for (int i = 0; i < links.length(); i++) {
                    String linkText = links.getJSONObject(i).getString("string");
                    JSONArray linkUrls = links.getJSONObject(i).getJSONArray("url");
                    int lastIndex = 0;
                    for(int j=0; j<linkUrls.length(); j++) {
                        String thisUrl = linkUrls.optString(j, "");
                        // subLabel is preferred. subLabelLower is used only when the text does not
                        // appear in subLabel.
                        if (chatMessage.subLabel.toString().contains(linkText)) {
                            lastIndex = applyLinkSpan(thisUrl, chat, chatMessage.subLabel, linkText, lastIndex);
                        } else if (chatMessage.subLabelLower.toString().contains(linkText)) {
                            lastIndex = applyLinkSpan(thisUrl, chat, chatMessage.subLabelLower, linkText, lastIndex);
                        }
                    }
                }
            }
        } catch(JSONException e) {
            // A malformed entry stops the parse, but spans already applied to earlier entries
            // stay.
            Logger.error(this, "Error parsing link V1.");
        }
    }

    @Override
    public void sendAccessibilityEvent(int eventType) {
        // The description is filled in lazily, on the first accessibility focus while a service is
        // on, and only when no description has been set and the message has a label.
        if(eventType == AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUSED) {
            if(AppConfig.isAccessibilityOn() && !AppConfig.accessibilityEnabled) {
                if(getContentDescription() == null || getContentDescription().toString().isEmpty()) {
                    if (rowData != null && rowData.getAccessibilityLabel() != null && !rowData.getAccessibilityLabel().isEmpty()) {
                        setContentDescription(rowData.accessibilityLabel);
                    }
                }
            }
        }

        super.sendAccessibilityEvent(eventType);
    }

    public void setSelectableStatus(ChatMessage data) {
        if(data.rawData == null) return;
        JSONObject cellData = data.rawData.optJSONObject("cell_data");
        if(cellData != null && cellData.has("selectable")) {
            // One flag drives both clickability and the carrot, so this must run before setupClick
            // and bindCarrot for them to see it.
            data.enabled = data.showCarrot = cellData.optBoolean("selectable");
        }
    }

    /**
     * Each entry holds a single URL. The search position carries over from entry to entry, so
     * repeated texts are linked in order, unless the entry gives a range.
     */
    protected void parseLinksV2(ChatController chat, ChatMessage chatMessage) {
        if(chatMessage.rawData == null || !chatMessage.rawData.has("links")) return;

        try {
            JSONArray links = chatMessage.rawData.getJSONArray("links");
            if (links.length() > 0) {
                int lastIndex = 0;
                for (int i = 0; i < links.length(); i++) {
                    String thisUrl = links.getJSONObject(i).getString("url");
                    String linkText = links.getJSONObject(i).getString("string");
                    String range = links.getJSONObject(i).optString("range", "");
                    if(!range.isEmpty()) {
                        // The first and last characters are stripped, and the number before the
                        // comma becomes the search start. For example, "{12,4}" becomes "12,4" and
                        // gives 12. If that number cannot be parsed, the search starts at 0.
                        range = range.substring(1, range.length()-1);
                        lastIndex = 0;
                        try {
                            int start = Integer.parseInt(range.substring(0, range.indexOf(",")));
                            lastIndex = start;
                        } catch (Exception e) {}
                    }
                    if(chatMessage.subLabel.toString().contains(linkText)) {
                        lastIndex = applyLinkSpan(thisUrl, chat, chatMessage.subLabel, linkText, lastIndex);
                    } else if(chatMessage.subLabelLower.toString().contains(linkText)) {
                        lastIndex = applyLinkSpan(thisUrl, chat, chatMessage.subLabelLower, linkText, lastIndex);
                    }
                }
            }
        } catch(JSONException e) {
            Logger.error(this, "Error parsing link V2.");
        }
    }

    /**
     * Nothing happens unless subLabelLower has text. HTML bodies are cleaned and split into views;
     * plain bodies are set directly.
     */
    protected void bindBody(ChatMessage data, ChatController chat) {
        if(data.subLabelLower != null && !data.subLabelLower.toString().isEmpty()) {
            bodyView = findViewById(ViewIds.body);
            if (bodyView != null) {
                bodyView.setVisibility(View.VISIBLE);
                if (data.useHTMLBody) {
                    String total = data.subLabelLower.toString().trim();
                    // Weird extra br tags should be removed
                    boolean removeMore = true;
                    // Trailing break tags are removed repeatedly while the text still ends in ">".
                    // For example, "Hi<br><br/> " trims to "Hi<br><br/>" and then "Hi".
                    while(total.lastIndexOf(">") == total.length()-1 && removeMore) {
                        removeMore = false;
                        if(total.endsWith("<br>")) {
                            total = total.substring(0, total.length() - 4);
                            removeMore = true;
                        }
                        if(total.endsWith("<br/>")) {
                            total = total.substring(0, total.length() - 5);
                            removeMore = true;
                        }
                        if(total.endsWith("<br />")) {
                            total = total.substring(0, total.length() - 6);
                            removeMore = true;
                        }
                        total = total.trim();
                    }
                    // Html.fromHtml collapses runs of whitespace, so each run of eight spaces
                    // becomes an em space to keep some of the indentation.
                    total = total.replaceAll("        ", "&emsp;");
                    total = total.trim();
                    bodyView.setMaxLines(99);
                    Spanned buildSpannedText = buildSpannedText(total, chat);

                    splitIntoViews(buildSpannedText, chat);
                } else {
                    bodyView.setText(data.subLabelLower);
                }

                Spannable subLabelText = data.subLabelLower;
                // The span check looks at subLabelLower, where parseLinksV1 and parseLinksV2 put
                // their spans, not at the HTML text just built. The cast below requires the body
                // view to be a TDTextView.
                final LinkSpan[] spans = subLabelText.getSpans(0, subLabelText.toString().length() - 1, LinkSpan.class);
                if (spans.length > 0) {
                    bodyView.setMovementMethod(LinkMovementMethod.getInstance());

                    ((TDTextView) bodyView).setupLinks(chat, data);
                }
            }
        }
    }

    protected void bindThumbnail(ChatController chat, ChatMessage data) {
        WebImageView thumbnail = findViewById(ViewIds.thumbnail);
        if (thumbnail != null) {

            // Placeholder images use CENTER_INSIDE, so the bundled drawable is not cropped.
            thumbnail.setBorder("gray");
            thumbnail.setVisibility(View.VISIBLE);
            // A leading "/" loads the thumbnail as a path. The literal "Gardafen", like an empty
            // value, shows the bundled placeholder. Any other value loads with the controller's
            // placeholder.
            if(data.thumbnail != null && !data.thumbnail.isEmpty() && data.thumbnail.startsWith("/")) {

                thumbnail.loadUrl(data.thumbnail, false);
            } else if(data.thumbnail != null && !data.thumbnail.isEmpty() && data.thumbnail.equals("Gardafen")) {
                thumbnail.showResource(DrawableRes.placeholder);
                thumbnail.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            } else if(data.thumbnail != null && !data.thumbnail.isEmpty()) {

                thumbnail.loadWithPlaceholder(data.thumbnail, chat.placeholder);
            } else {
                thumbnail.showResource(DrawableRes.placeholder);
                thumbnail.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            }
        }
    }

    protected void bindUnreadBadge(ChatMessage data) {
        badgeView = findViewById(ViewIds.unreadBadge);
        if (badgeView != null) {
            // Link data and the "YOU HAVE NO MESSAGES" row leave the badge as it was. Other rows
            // show the thread count when it is positive and hide the badge otherwise.
            if(!(data instanceof LinkRowData) && !data.nameLabel.equals("YOU HAVE NO MESSAGES")) {
                if (data.tdMessage != null && data.tdMessage.numThreads > 0) {
                    badgeView.setVisibility(VISIBLE);
                    badgeView.setText(String.format("%d", data.tdMessage.numThreads));
                } else {
                    badgeView.setVisibility(GONE);
                }
            }
        }
    }

    protected TextView bindName(ChatMessage data) {
        nameView = findViewById(ViewIds.name);

        if(nameView != null) {
            nameView.setText(data.nameLabel);

            // An empty name falls back to the locale prefix followed by the translated "Auto
            // Response".
            if(nameView.getText().toString().isEmpty()) {
                nameView.setText(AppConfig.localizer.getLocalePrefix() + " " + AppConfig.localizer.translate("Auto Response"));
            }

            // Sublabel rows center the name vertically instead of pinning it to the top.
            if (this instanceof SublabelRow) {
                ((RelativeLayout.LayoutParams) nameView.getLayoutParams()).removeRule(RelativeLayout.ALIGN_PARENT_TOP);
                ((RelativeLayout.LayoutParams) nameView.getLayoutParams()).addRule(RelativeLayout.CENTER_VERTICAL);
            }

            if(data instanceof LinkRowData && ((LinkRowData)data).bhNotAcceptingNewPatients) {
                // Link rows not accepting new patients get the alert color; other rows keep
                // whatever color the name view already has.
                nameView.setTextColor(MainActivity.instance.getResources().getColor(ColorRes.alert));
            }

        }
        return nameView;
    }

    protected void bindRightLabel(ChatMessage data) {
        rightLabelView = findViewById(ViewIds.rightLabel);
        if(rightLabelView != null) {
            // A null or empty right label hides the view, so it takes no space.
            if(data.rightLabel != null && !data.rightLabel.isEmpty()) {
                rightLabelView.setText(data.rightLabel);
                rightLabelView.setVisibility(View.VISIBLE);
            } else {
                rightLabelView.setVisibility(View.GONE);
            }
        }

    }

    protected void bindSender(ChatMessage data) {
        senderView = findViewById(ViewIds.sender);
        if(senderView != null) {
            // The sender text is set even when it is null, with no visibility change.
            senderView.setText(data.messageSenderLabel);
        }
    }
}
