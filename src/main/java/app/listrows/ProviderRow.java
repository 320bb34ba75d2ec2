/*
 * Builds one provider entry in a chat-driven list, with name, location, languages, availability,
 * badge icons, profile image, a profile link and an optional label with a tooltip. The constructor
 * inflates the layout and tags the row with its data, then bindAll runs every binding and finally
 * inserts the row. Provider bindings cast rowData to LinkRowData, so the data must be of that type
 * or null. Several steps share state through fields and rowData. tintIcons caches the icons that
 * bindBadges uses. findVpcpView decides whether vpcpView exists, and bindProfileImage and
 * bindVpcpLabel both depend on that. bindSubLabelText can clear showCarrot and enabled before the
 * shared bindings receive rowData. applyFonts later restyles only the views that were found and
 * made visible.
 */
package app.listrows;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.view.AccessibilityDelegateCompat;
import androidx.core.view.ViewCompat;
import androidx.core.widget.TextViewCompat;

import com.gardafen.members.sdk.AppConfig;
import com.gardafen.members.sdk.MainActivity;
import com.gardafen.members.sdk.data.AppTypeface;
import com.gardafen.members.sdk.views.TDTextView;
import com.gardafen.members.sdk.views.WebImageView;
import com.gardafen.members.sdk.views.rows.TableRow;

import rowdata.ChatMessage;
import rowdata.LinkRowData;

import app.crypto.ColorUtils;
import app.crypto.DebugUtils;
import app.crypto.FontProvider;
import app.crypto.TooltipPopup;
import app.crypto.TypefaceSpan;

import app.db.BoolResources;
import app.db.ColorRes;
import app.db.DimenIds;
import app.db.LayoutIds;
import app.db.ViewIds;

import app.accessibility.TextAccessibilityDelegate;

import chat.ChatController;

import helpers.StringFormatter;

public final class ProviderRow extends TableRow {
    private MainActivity activity;
    private TextView languagesView;
    private TextView locationView;
    private TextView profileView;
    private TextView availableNowView;
    private TextView vpcpView;
    private ImageView badgeIcon;
    private ImageView videoIcon;
    private ImageView prescribeIcon;
    private LinearLayout parentLayout;
    private int position;
    private ChatController host;

    public ProviderRow(MainActivity activity, ChatMessage chatMessage, ChatController host, LinearLayout parentLayout, int position) {
        super(activity);
        this.rowData = chatMessage;

        this.activity = activity;
        this.host = host;
        this.parentLayout = parentLayout;
        this.position = position;
        inflateContent();
        // The row data is stored under the ViewIds.rowDataTag key so code that holds only this
        // view can get back its data.
        setTag(ViewIds.rowDataTag, this.rowData);

        this.bindAll();
    }

    private void inflateContent() {
        LayoutInflater inflater = (LayoutInflater) this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.backgroundView = inflater.inflate(LayoutIds.providerRow, null);
        // The inflated content takes its drawable state from this row, so pressed and selected
        // backgrounds follow the row itself.
        this.backgroundView.setDuplicateParentStateEnabled(true);
        this.addView(this.backgroundView);
    }

    /**
     * The icons are looked up here and kept in fields; bindBadges dereferences them, so this must
     * run first. All three share the activity's primary color.
     */
    private void tintIcons() {
        int base = ColorUtils.getPrimaryColor(this.activity);
        this.videoIcon = this.backgroundView.findViewById(ViewIds.videoIcon);
        this.videoIcon.setColorFilter(base);
        this.badgeIcon = this.backgroundView.findViewById(ViewIds.badgeIcon);
        this.badgeIcon.setColorFilter(base);
        this.prescribeIcon = this.backgroundView.findViewById(ViewIds.prescribeIcon);
        this.prescribeIcon.setColorFilter(base);
    }

    @Override
    public void applyFonts() {
        super.applyFonts();
        // Views that were never looked up stay null, and hidden ones are skipped, so fonts are
        // applied only to content that is shown.
        if (this.languagesView != null && this.languagesView.getVisibility() == View.VISIBLE) {
            AppTypeface.setFont(this.languagesView, FontProvider.getPrimary());
        }

        if (this.locationView != null && this.locationView.getVisibility() == View.VISIBLE) {
            AppTypeface.setFont(this.locationView, FontProvider.getSecondary());
        }

        if (this.profileView != null && this.profileView.getVisibility() == View.VISIBLE) {
            AppTypeface.setFont(this.profileView, FontProvider.getPrimary().inBold());
        }

        if (this.availableNowView != null && this.availableNowView.getVisibility() == View.VISIBLE) {
            this.availableNowView.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.activity.getResources().getDimension(DimenIds.availableNowTextSize));
        }

    }

    protected void bindAll() {
        this.tintIcons();
        LinkRowData row = (LinkRowData)this.rowData;
        // Provider-specific bindings first, then the shared row bindings.
        if (row != null) {
            // Runs before bindProfileImage and bindVpcpLabel because both test whether vpcpView
            // was found.
            this.findVpcpView(row.vpcpLabel);
            this.bindBadges(row);
            this.bindLocation(row);
            this.bindProfileImage(row);
            this.bindLanguages(row);
            this.bindProfileLink(row);
            // Can mark the row disabled and hide its carrot, so it runs before setupClick and
            // bindCarrot are handed rowData.
            this.bindSubLabelText(row);
            this.bindAvailableNow(row);
            this.bindVpcpLabel(row);
        }

        this.setupClick(this.host, this.rowData, this);
        this.bindCarrot(this.rowData);
        this.bindMemberImage(this.host, this.rowData);
        this.bindRightLabel(this.rowData);
        this.parseLinksV1(this.host, this.rowData);
        this.bindName(this.rowData);
        this.bindSubLabel(this.rowData);
        this.applyBackground(this.host, this.rowData, this.position);
        this.bindStoredImages(this.host, this.rowData);
        this.bindBodyEllipsize(this.rowData);
        // Insertion happens last, so the row enters the list fully bound.
        this.addRow(this.host, this.rowData, this.position, this.parentLayout);
    }

    private void findVpcpView(String vpcpLabel) {
        // When the label is null or empty, vpcpView stays null, and the label, its tooltip and its
        // layout rules are all skipped.
        if (vpcpLabel != null && !vpcpLabel.isEmpty()) {
            this.vpcpView = this.findViewById(ViewIds.vpcpLabel);
        }

    }

    private void onVpcpTooltipClick(String tooltipText, TooltipPopup popup, View view) {
        // With TalkBack on, the tooltip text is spoken instead of shown. Otherwise the popup is
        // anchored to the label and opened only if it is not already showing, so repeated taps do
        // not stack popups.
        if (AppConfig.isTalkBackOn()) {
            this.announceForAccessibility(tooltipText);
        } else {
            if (!popup.isShowing()) {
                popup.show(this.vpcpView, tooltipText, false, true);
            }
        }

    }

    private void bindAvailableNow(LinkRowData row) {
        // TextUtils.isEmpty covers both null and "", so either leaves the availability line
        // hidden.
        if (!TextUtils.isEmpty(row.availableNow)) {
            TypefaceSpan boldTypefaceSpan = new TypefaceSpan(FontProvider.getPrimary().inBold().getTypeface());
            SpannableStringBuilder ssb = new SpannableStringBuilder(AppConfig.Localizer.localize(row.availableNow));
            // Bold and black each span the whole localized text.
            ssb.setSpan(boldTypefaceSpan, 0, ssb.length(), 0);
            ssb.setSpan(new ForegroundColorSpan(ColorUtils.resolveColor(MainActivity.instance, "black")), 0, ssb.length(), 0);
            this.availableNowView = this.findViewById(ViewIds.availableNow);
            this.availableNowView.setText(ssb);
            this.availableNowView.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.activity.getResources().getDimension(DimenIds.availableNowTextSize));
            this.availableNowView.setVisibility(View.VISIBLE);
            // The sub label stacks under the availability line.
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)this.findViewById(ViewIds.subLabel).getLayoutParams();
            layoutParams.addRule(RelativeLayout.BELOW, this.availableNowView.getId());
        }

    }

    private void bindVpcpLabel(LinkRowData row) {
        if (this.vpcpView != null) {
            this.vpcpView.setVisibility(View.VISIBLE);
            this.vpcpView.setText(row.vpcpLabel);
            TextViewCompat.setCompoundDrawableTintMode(this.vpcpView, PorterDuff.Mode.SRC_IN);
            // The label's compound drawable is recolored with SRC_IN, so the icon takes the tint
            // color while keeping its shape.
            TextViewCompat.setCompoundDrawableTintList(this.vpcpView, ColorStateList.valueOf(ContextCompat.getColor(this.activity, ColorRes.vpcpIconTint)));
            String vpcpTooltip = row.vpcpTooltip;
            if (vpcpTooltip != null && !vpcpTooltip.isEmpty()) {
                // One popup is created per row at bind time and reused by every click on the
                // label.
                TooltipPopup tooltipPopup = new TooltipPopup(this.activity, null);
                this.vpcpView.setOnClickListener(view -> this.onVpcpTooltipClick(vpcpTooltip, tooltipPopup, view));
            }
        }
    }


    private void bindBadges(LinkRowData row) {
        // Badges are only ever made visible here; rows without the flags keep whatever visibility
        // the layout gives them.
        if (row.bhAcceptsVideo) {
            this.videoIcon.setVisibility(View.VISIBLE);
        }

        if (row.bhCanPrescribe) {
            this.prescribeIcon.setVisibility(View.VISIBLE);
        }

    }

    private void bindLocation(LinkRowData row) {
        this.locationView = this.findViewById(ViewIds.location);
        // An empty subtitle makes the view INVISIBLE rather than GONE, so it keeps its layout
        // space but loses its padding.
        if (row.locationSubtitle != null && !row.locationSubtitle.isEmpty()) {
            this.locationView.setVisibility(View.VISIBLE);
            this.locationView.setText(row.locationSubtitle);
            AppTypeface.setFont(this.locationView, FontProvider.getSecondary());
            if (row.bhNotAcceptingNewPatients) {
                this.locationView.setTextColor(this.activity.getResources().getColor(ColorRes.notAcceptingPatientsText));
            }
        } else {
            this.locationView.setVisibility(View.INVISIBLE);
            this.locationView.setPadding(0, 0, 0, 0);
        }

    }

    private void bindProfileImage(LinkRowData row) {
        // With a non-empty image URL the location view is forced visible, overriding the INVISIBLE
        // state bindLocation may have set just before.
        if (row.profileImage != null && !row.profileImage.isEmpty()) {
            TextView subLabel = this.findViewById(ViewIds.subLabel);
            TextView languages = this.findViewById(ViewIds.languages);
            TextView location = this.findViewById(ViewIds.location);
            WebImageView imageView = this.findViewById(ViewIds.profileImage);
            location.setVisibility(View.VISIBLE);
            imageView.setVisibility(View.VISIBLE);
            imageView.setImageUrl(row.profileImage, false);
            if (!TextUtils.isEmpty(row.availableNow)) {
                // A green ring of width 2 marks providers with availability text, the same
                // condition bindAvailableNow uses.
                imageView.setRing("green", 2);
            }

            // Stays null when the row has no vpcp label, which decides which layout rules apply
            // below.
            RelativeLayout.LayoutParams vpcpLabelParams = null;
            if (this.vpcpView != null) {
                vpcpLabelParams = (RelativeLayout.LayoutParams)this.vpcpView.getLayoutParams();
            }

            RelativeLayout.LayoutParams subLabelParams = (RelativeLayout.LayoutParams)subLabel.getLayoutParams();
            // Depending on the layout resources, the labels sit beside the image or below it.
            if (this.host.context.getResources().getBoolean(BoolResources.isTablet) || this.host.context.getResources().getBoolean(BoolResources.isLandscape)) {
                if (vpcpLabelParams != null) {
                    vpcpLabelParams.addRule(RelativeLayout.RIGHT_OF, imageView.getId());
                }

                subLabelParams.addRule(RelativeLayout.RIGHT_OF, imageView.getId());
                RelativeLayout.LayoutParams languagesParams = (RelativeLayout.LayoutParams)languages.getLayoutParams();
                languagesParams.addRule(RelativeLayout.RIGHT_OF, imageView.getId());
                RelativeLayout.LayoutParams imageParams = (RelativeLayout.LayoutParams)imageView.getLayoutParams();
                // The image's bottom margin is 20 dp converted to pixels; for example, density 2.0
                // gives 40 px.
                imageParams.bottomMargin = Math.round(AppConfig.density * 20.0F);
            } else {
                // In the stacked layout the chain is image, then the vpcp label, then the sub
                // label; without the label the sub label sits directly under the image.
                if (vpcpLabelParams != null) {
                    vpcpLabelParams.addRule(RelativeLayout.BELOW, imageView.getId());
                    subLabelParams.addRule(RelativeLayout.BELOW, this.vpcpView.getId());
                } else {
                    subLabelParams.addRule(RelativeLayout.BELOW, imageView.getId());
                }
            }
        } else {
            // Without an image, the image view is removed from layout and the body text is pinned
            // to the parent's left edge.
            WebImageView imageView = this.findViewById(ViewIds.profileImage);
            if (imageView != null) {
                imageView.setVisibility(View.GONE);
            }

            TDTextView bodyView = this.findViewById(ViewIds.bodyText);
            if (bodyView != null) {
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)bodyView.getLayoutParams();
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            }
        }

    }

    private void bindLanguages(LinkRowData row) {
        if (row.graySubtitle != null && !row.graySubtitle.isEmpty()) {
            this.languagesView = this.findViewById(ViewIds.languages);
            this.languagesView.setVisibility(View.VISIBLE);
            // Only the localized "Languages: " prefix is bolded before the subtitle is appended
            // after it.
            SpannableStringBuilder ssb = new SpannableStringBuilder(AppConfig.Localizer.localize("Languages: "));
            ssb.setSpan(new TypefaceSpan(FontProvider.getPrimary().inBold().getTypeface()), 0, ssb.length(), 0);
            ssb.append(row.graySubtitle);
            this.languagesView.setText(ssb);
            AppTypeface.setFont(this.languagesView, FontProvider.getPrimary());
        }

    }

    private void openProfile(View view) {
        // Opening a profile hands the row's raw data to the host.
        this.host.openProfileData(this.rowData.rawData);
    }

    private void bindProfileLink(LinkRowData row) {
        this.profileView = this.findViewById(ViewIds.profileLink);
        this.profileView.setTextColor(ColorUtils.getPrimaryColor(this.activity));
        this.profileView.setText(AppConfig.Localizer.localize("Profile"));
        String profileTextLabel = this.profileLinkText(row);
        // Screen readers get "Profile for" plus the provider's name instead of the bare visible
        // word "Profile".
        this.setAccessibilityText(this.profileView, profileTextLabel);
        this.profileView.setOnClickListener(view -> this.openProfile(view));
    }


    private void bindSubLabelText(LinkRowData row) {
        if (row.subLabel != null && !row.subLabel.toString().isEmpty()) {
            String localizerString = row.subLabel.toString().trim();
            if (row.bhNotAcceptingNewPatients) {
                // The notice and the sub label are joined with a blank line, so the notice shows
                // as its own paragraph above them.
                localizerString = AppConfig.Localizer.localize("Not accepting new patients") + "\n\n" + localizerString;
            }

            SpannableStringBuilder ssb = new SpannableStringBuilder(AppConfig.Localizer.localize(localizerString));
            DebugUtils.logSpannable(ssb, localizerString);
            String newPatientsLabel = AppConfig.Localizer.localize("Not accepting new patients");
            // The notice is found when it was prefixed above, or when the sub label itself
            // contains it. For example, if localization leaves the text unchanged, the notice sits
            // at index 0 and its black bold spans cover characters 0 to 26.
            int index = localizerString.indexOf(newPatientsLabel);
            if (index != -1) {
                // All the text is tinted with the not-accepting color, then the notice itself is
                // overridden to black and bold.
                ssb.setSpan(new ForegroundColorSpan(this.activity.getResources().getColor(ColorRes.notAcceptingPatientsText)), 0, localizerString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                ssb.setSpan(new ForegroundColorSpan(ColorUtils.resolveColor(MainActivity.instance, "black")), index, index + newPatientsLabel.length(), 0);
                ssb.setSpan(new TypefaceSpan(FontProvider.getPrimary().inBold().getTypeface()), index, index + newPatientsLabel.length(), 0);
                // A provider not accepting patients is shown without a carrot and disabled; the
                // shared bindings read these flags after this step.
                this.rowData.showCarrot = false;
                this.rowData.enabled = false;
            }

            TextView labelView = this.findViewById(ViewIds.subLabel);
            labelView.setText(ssb);
        }

    }

    private void setAccessibilityText(TextView view, String value) {
        ViewCompat.setAccessibilityDelegate(view, this.createAccessibilityDelegate(view, value));
    }

    @Override
    protected void applyHeaderBackground(ChatController chatController, ChatMessage chatMessage) {
        // Only rows flagged as not accepting new patients get the gray state background; other
        // rows keep their background unchanged here.
        if (chatMessage instanceof LinkRowData && ((LinkRowData)chatMessage).bhNotAcceptingNewPatients) {
            int bcolor = ColorUtils.resolveColor(chatController.context, "messageCellGray");
            this.backgroundView.setBackground(this.createStateDrawable(bcolor));
        }

    }

    private AccessibilityDelegateCompat createAccessibilityDelegate(TextView view, String description) {
        // The delegate reports the view as actionable only while it has a click listener, and it
        // supplies the given description in place of the visible text.
        return new TextAccessibilityDelegate(view, () -> {
            return view.hasOnClickListeners();
        }) {
            @Override
            protected String getDescription() {
                return description;
            }
        };
    }

    private String profileLinkText(LinkRowData rowData) {
        // The %s placeholder receives nameLabel, so the result reads as "Profile for " followed by
        // the provider's name.
        String format = "Profile for %s";
        return StringFormatter.format(format, rowData.nameLabel);
    }
}
