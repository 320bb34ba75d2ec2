package app.listrows;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.gardafen.members.sdk.MainActivity;
import com.gardafen.members.sdk.data.AppTypeface;
import com.gardafen.members.sdk.data.FieldLink;
import com.gardafen.members.sdk.data.DetailItem;
import com.gardafen.members.sdk.data.FormField;
import com.gardafen.members.sdk.data.MessageDetails;
import com.gardafen.members.sdk.views.TDTextView;
import com.gardafen.members.sdk.views.form.text.label.FormTextLabelTextView;
import com.gardafen.members.sdk.views.rows.TableRow;

import app.crypto.FontProvider;
import uikit.CustomTypefaceSpan;
import app.crypto.FieldView;
import app.crypto.ColorUtils;

import app.db.ColorRes;
import app.db.DimenIds;
import app.db.LayoutIds;
import app.db.ViewIds;

import java.util.ArrayList;

import chat.ChatController;

import org.json.JSONObject;

/**
 * Message table row that shows a header with a title and a subtitle, followed by detail title and value
 * pairs. Items that are not full-line may be placed beside the previous item when they fit.
 */
@SuppressLint("ViewConstructor")
public final class MessageDetailRow extends TableRow {

	/**
	 * Additional padding to add between the left and right side of the cell and the contents.
	 */
	private final int sideMargin = getResources().getDimensionPixelSize(DimenIds.cellSideMargin);
	/**
	 * Rounded half of the side margin, used as the top gap above each detail title. For example, a
	 * 15 px margin gives 7.5, which rounds to 8.
	 */
	private final int halfSideMargin = Math.round((float) sideMargin / 2);
	private final int dividerWidth = getResources().getDimensionPixelSize(DimenIds.dividerSize);

	@Nullable
	public TDTextView headerView;

	/**
	 * MainActivity
	 */
	private MainActivity activity;
	/**
	 * FormField
	 */
	private FormField field;
	/**
	 * ChatController
	 */
	private ChatController controller;

	/**
	 * Create the view.
	 *
	 * @param activity   MainActivity
	 * @param field      FormField
	 * @param controller ChatController
	 */
	public MessageDetailRow(@NonNull MainActivity activity, @NonNull FormField field,
	                        @NonNull ChatController controller) {

		// The root layout must be added first. onMeasure treats child 0 as the header background
		// and reads label/value pairs from index 1 on.
		super(activity);
		this.activity = activity;
		this.field = field;
		// Back-link so the field can reach the row that renders it.
		this.field.view = this;
		this.controller = controller;
		// Must run before bindData, which looks up the header text view inside the inflated root
		// layout.
		this.addRootLayout();
		this.bindData();
	}

	/**
	 * Add individual detail lines.
	 *
	 * @param item DetailItem
	 */
	private void addDetailText(@NonNull DetailItem item) {

		// Each value line gets its own FormField, so its links can point back to it and be handled
		// by the label view.
		final FormField f = new FormField();
		f.links = item.links;
		// Null or empty values become a single space, so every title still has a value view
		// holding text.
		f.title = item.value == null || item.value.isEmpty() ? " " : item.value;
		f.params = new ArrayList<>();

		// Links are re-pointed at the new per-line field rather than the row's field.
		if (item.links.size() > 0) {
			for (FieldLink l : f.links) {
				l.field = f;
			}
		}

		// Create the detail line and pass it the detail paragraph object.
		f.topMargin = 1;
		final TextView detailTextView = new FormTextLabelTextView(controller.activity, f, controller);

		// Add the line to the layout.
		RelativeLayout.LayoutParams detailLP =
			new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		detailLP.leftMargin = detailLP.rightMargin = sideMargin;

		detailTextView.setLayoutParams(detailLP);
		detailTextView.setTypeface(FontProvider.bodyFont().getTypeface());

		// Items that are not full-line are kept to one line so that they can sit beside the
		// previous item.
		if (!item.isFullLine()) {

			detailTextView.setMaxLines(1);

		} else {

			// Set a high number here to allow the line to break in the first place.
			detailTextView.setMaxLines(500);
		}

		// Every child needs a LayoutBounds tag before it is added. Without it, setLayoutBounds
		// does nothing, and onLayout leaves the view where it is.
		setLayoutBoundsTag(detailTextView);
		this.addView(detailTextView);
	}

	/**
	 * Add a divider if two items are on the same line.
	 */
	private void addDivider() {

		final View divider = new View(activity);
		// Dividers start hidden. onMeasure shows one only when the following item is placed on the
		// same line.
		divider.setVisibility(INVISIBLE);
		divider.setBackgroundColor(getResources().getColor(ColorRes.divider));

		RelativeLayout.LayoutParams dividerLP = new RelativeLayout.LayoutParams(dividerWidth, ViewGroup.LayoutParams.MATCH_PARENT);

		divider.setLayoutParams(dividerLP);
		divider.setTag(ViewIds.dividerTag, true);
		setLayoutBoundsTag(divider);
		this.addView(divider);
	}

	/**
	 * Add the titles
	 *
	 * @param item  DetailItem
	 */
	private void addDetailTitle(@NonNull DetailItem item, @SuppressWarnings("unused") int i) {

		// Get the layout params.
		final FormTextLabelTextView titleLabel = new FormTextLabelTextView(controller.activity);
		RelativeLayout.LayoutParams detailTitleLP =
			new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

		// The title's top margin feeds the running top in onMeasure when the item starts a new
		// line.
		detailTitleLP.rightMargin = detailTitleLP.leftMargin = sideMargin;
		detailTitleLP.topMargin = halfSideMargin;

		// Set layout params to the label.
		titleLabel.setLayoutParams(detailTitleLP);

		// Set the text for the label.
		titleLabel.setText(item.title == null || item.title.isEmpty() ? " " : item.title);
		titleLabel.setTypeface(FontProvider.bodyFont().getTypeface());
		titleLabel.setTextColor(ColorUtils.resolveColor(activity, "darkGray"));
		titleLabel.setMaxLines(1);
		// onMeasure reads this tag to decide whether the item may share a line. A missing tag
		// counts as full-line.
		titleLabel.setTag(ViewIds.fullLineTag, item.isFullLine);

		setLayoutBoundsTag(titleLabel);
		this.addView(titleLabel);
	}

	/**
	 * Apply the calculated bounds stored in the view tag.
	 *
	 * @param view View
	 */
	private static void applyLayoutBounds(@NonNull View view) {

		// Views without a bounds tag are left as they are.
		if (!(view.getTag(ViewIds.layoutBoundsTag) instanceof LayoutBounds)) {
			return;
		}

		// Call layout on the view using the bounds that were stored in the onMeasure method.
		LayoutBounds bounds = (LayoutBounds) view.getTag(ViewIds.layoutBoundsTag);
		view.layout(bounds.left, bounds.top, bounds.right, bounds.bottom);
	}

	/**
	 * Get the right edge, including the right margin, of the wider of the two views before the given index.
	 *
	 * @param i Int
	 */
	private int getColumnEnd(int i) {

		// Find the field at the right edge of the cell.
		final View previousLeftView = getChildAt(i - 2);
		// This expects the children before index i to be the previous label, then its value, then
		// its divider at i - 1. So i must be at least 3.
		final RelativeLayout.LayoutParams previousLeftLP = (RelativeLayout.LayoutParams) previousLeftView.getLayoutParams();
		final int previousLeftViewRight = getBoundsRight(previousLeftView) + previousLeftLP.rightMargin;

		final View previousRightView = getChildAt(i - 3);
		final RelativeLayout.LayoutParams previousRightLP = (RelativeLayout.LayoutParams) previousRightView.getLayoutParams();
		final int previousRightViewRight = getBoundsRight(previousRightView) + previousRightLP.rightMargin;

		// Set the left offset to the appropriate edge of the longest field.
		return previousRightViewRight > previousLeftViewRight ? previousRightViewRight : previousLeftViewRight;
	}

	/**
	 * Get the bounds bottom from the layout tag.
	 *
	 * @param view View
	 */
	private static int getBoundsBottom(@NonNull View view) {

		// A view without a bounds tag reports 0.
		if (!(view.getTag(ViewIds.layoutBoundsTag) instanceof LayoutBounds)) {
			return 0;
		}

		return ((LayoutBounds) view.getTag(ViewIds.layoutBoundsTag)).bottom;
	}

	/**
	 * Get the bounds right from the layout tag.
	 *
	 * @param view View
	 */
	private static int getBoundsRight(@NonNull View view) {

		if (!(view.getTag(ViewIds.layoutBoundsTag) instanceof LayoutBounds)) {
			return 0;
		}

		return ((LayoutBounds) view.getTag(ViewIds.layoutBoundsTag)).right;
	}

	/**
	 * Get the bounds top from the layout tag.
	 *
	 * @param view View
	 */
	private static int getBoundsTop(@NonNull View view) {

		if (!(view.getTag(ViewIds.layoutBoundsTag) instanceof LayoutBounds)) {
			return 0;
		}

		return ((LayoutBounds) view.getTag(ViewIds.layoutBoundsTag)).top;
	}

	/**
	 * Add the table row background.
	 */
	private void addRootLayout() {

		@SuppressLint("InflateParams")
		final TableRow rootLayout = (TableRow) ((LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(LayoutIds.messageDetailHeader, null);
		// Bottom padding is dropped so the detail lines follow the header directly. The final
		// bottom gap comes from onMeasure.
		rootLayout.setPadding(rootLayout.getPaddingLeft(), rootLayout.getPaddingTop(), rootLayout.getPaddingRight(), 0);

		// Set the background of the root layout and this row to the message cell gray.
		final int gray = ColorUtils.resolveColor(activity, "messageCellGray");
		rootLayout.setBackgroundColor(gray);
		setBackgroundColor(gray);
		// This root becomes backgroundView, the first child, measured by super.onMeasure and
		// placed at the top.
		backgroundView = rootLayout;
		setLayoutBoundsTag(rootLayout);
		this.addView(rootLayout);
	}

	/**
	 * Save the bounds to the layout tag.
	 *
	 * @param left   Int
	 * @param top    Int
	 * @param right  Int
	 * @param bottom Int
	 */
	private static void setLayoutBounds(@NonNull View view, int left, int top, int right, int bottom) {

		// The LayoutBounds object is reused across measure passes. Only its fields are overwritten
		// here.
		if (!(view.getTag(ViewIds.layoutBoundsTag) instanceof LayoutBounds)) {
			return;
		}

		((LayoutBounds) view.getTag(ViewIds.layoutBoundsTag)).setBounds(left, top, right, bottom);
	}

	/**
	 * Add the views to the layout after.
	 *
	 * @param details MessageDetails
	 */
	private void setupDetailViews(@Nullable MessageDetails details) {

		// With no details, only the header is shown, and its bottom padding is zeroed.
		if (details == null || details.details == null || details.details.size() <= 0) {

			// If no details, set the bottom padding to zero.
			headerView.setPadding(headerView.getPaddingLeft(),
				headerView.getPaddingTop(), headerView.getPaddingRight(), 0);
			return;
		}

		// For all of the MessageDetail objects, create a table row.
		for (int i = 0; i < details.details.size(); i++) {

			DetailItem item = details.details.get(i);

			// Add the title
			addDetailTitle(item, i);

			// Add the value
			addDetailText(item);

			// If set to same line, add divider.
			if (!item.isFullLine) {

				// Order per item: title, value, then a divider only for items that are not
				// full-line. onMeasure relies on this order to step through the children.
				addDivider();
			}
		}
	}

	/**
	 * Apply fonts to the header and the detail fields.
	 */
	@Override
	public void applyFonts() {

		if (headerView != null) AppTypeface.setFont(headerView, FontProvider.headerFont());

		for (int i = 0; i < this.getChildCount(); i++) {

			final View childView = this.getChildAt(i);

			if (childView instanceof FieldView) {

				( (FieldView) childView).updateFont();
			}
		}
	}

	/**
	 * Bind the header text and the detail views from the field data.
	 */
	protected void bindData() {

		// Find and set the header
		this.headerView = this.backgroundView.findViewById(ViewIds.headerText);

		// Anything other than a JSONObject under "field_data" leaves the header text unset and
		// adds no detail lines.
		Object sectionRawData = this.field.data.get("field_data");

		if (sectionRawData != null && sectionRawData instanceof JSONObject) {
			MessageDetails details = new MessageDetails((JSONObject) sectionRawData, this.field);
			SpannableStringBuilder headerSpannableString = new SpannableStringBuilder();
			headerSpannableString.append(details.headerTitle);
			headerSpannableString.append(" ");
			headerSpannableString.append(details.headerSubtitle);
			// The header is "title subtitle". For title "Visit" and subtitle "Today" the text is
			// "Visit Today". The typeface span then covers 0 to 6 (title plus space) and the color
			// span covers 6 to 11.
			headerSpannableString.setSpan(new CustomTypefaceSpan(FontProvider.headerFont().getTypeface()), 0, headerSpannableString.toString().lastIndexOf(details.headerSubtitle), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			if (!details.headerSubtitle.isEmpty()) {
				headerSpannableString.setSpan(new ForegroundColorSpan(activity.getResources().getColor(ColorRes.headerSubtitle)), headerSpannableString.toString().lastIndexOf(details.headerSubtitle), headerSpannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			this.headerView.setText(headerSpannableString);
			this.setupDetailViews(details);
		}
	}

	/**
	 * Apply the cached bounds to the views.
	 */
	@Override
	protected void onLayout(boolean changed, @SuppressWarnings("unused") int l, @SuppressWarnings("unused") int t,
	                        @SuppressWarnings("unused") int r, @SuppressWarnings("unused") int b) {

		// Child positions come only from bounds stored during onMeasure, which may move children
		// even when this row keeps its size. Nothing is computed here.
		for (int i = 0; i < this.getChildCount(); i++) {
			applyLayoutBounds(this.getChildAt(i));
		}
	}

	/**
	 * Measure the views.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

		// Measures all children first, so the measured sizes read below are current.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		// These will be used in the layout(left, top, right, bottom) method in the onLayout method of the table cell.
		final int cellWidth = MeasureSpec.getSize(widthMeasureSpec);
		// Running y position for the next stacked item. It starts below the header background.
		int top = backgroundView.getMeasuredHeight();
		setLayoutBounds(backgroundView, 0, 0, backgroundView.getMeasuredWidth(), top);

		// Iterate through detail rows.
		View lastValueView = null;

		// Steps over label/value pairs. When the item has a divider, i is advanced once more
		// below, so the next label is three children on.
		for (int i = 1; i < this.getChildCount(); i += 2) {

			View labelView = this.getChildAt(i);
			View valueView = this.getChildAt(i + 1);
			lastValueView = valueView;
			RelativeLayout.LayoutParams labelLP = (RelativeLayout.LayoutParams) labelView.getLayoutParams();
			final Object fullLineTag = labelView.getTag(ViewIds.fullLineTag);
			boolean thisFullLine = fullLineTag == null || (Boolean) fullLineTag;
			boolean hasNext = (getChildCount() - 3) >= 0;
			// Items that are not full-line are followed by a divider view.
			boolean hasDivider = hasNext && !thisFullLine;
			// The first item always starts its own line, because there is no previous column to
			// sit beside; so does an item after a full-line one, which has no divider at i - 1.
			boolean drawToSameLine = hasDivider && i != 1 && getChildAt(i - 1).getTag(ViewIds.dividerTag) != null;

			// If the end of incoming line and outgoing line fit into one row.
			if (drawToSameLine) {

				// If the cell fits.
				final int itemWidth = labelView.getMeasuredWidth() > valueView.getMeasuredWidth()
					? labelView.getMeasuredWidth() : valueView.getMeasuredWidth();
				// Falls back to a new line when the wider of label and value, plus both side
				// margins, would pass the cell width. For example, column end 300, item 200 and
				// margin 16 give 532, which does not fit in 500.
				if ((itemWidth + (sideMargin * 2) + getColumnEnd(i)) > cellWidth) {

					drawToSameLine = false;
				}
			}

			if (drawToSameLine) {

				// Find the field at the bottom right edge of the cell.
				int columnTop = getBoundsTop(getChildAt(i - 3));
				// A side-by-side item is aligned with the top of the previous item's label.
				int bottom = columnTop + labelView.getMeasuredHeight();

				// Add the coordinates.
				int left = getColumnEnd(i) + labelLP.leftMargin;
				int right = left + labelView.getMeasuredWidth();
				setLayoutBounds(labelView, left, columnTop, right, bottom);

				// calculate and add subsequent height.
				top = columnTop + labelView.getMeasuredHeight();
				RelativeLayout.LayoutParams valueLP = (RelativeLayout.LayoutParams) valueView.getLayoutParams();
				bottom = top + valueLP.topMargin + valueView.getMeasuredHeight();
				right = left + valueView.getMeasuredWidth();
				setLayoutBounds(valueView, left, top + valueLP.topMargin, right, bottom);

				// Add measured values to the cell height.
				getChildAt(i - 1).setVisibility(View.VISIBLE);
				top += (valueView.getMeasuredHeight() + valueLP.topMargin);

			} else {

				// A new line starts below the running top, offset by the title's top margin.
				int columnTop = top + labelLP.topMargin;
				int bottom = columnTop + labelView.getMeasuredHeight();

				// Add the coordinates.
				int left = labelLP.leftMargin;
				int right = left + labelView.getMeasuredWidth();
				setLayoutBounds(labelView, left, columnTop, right, bottom);

				// calculate and add subsequent height.
				top = top + (labelView.getMeasuredHeight() + labelLP.topMargin);
				RelativeLayout.LayoutParams valueLP = (RelativeLayout.LayoutParams) valueView.getLayoutParams();
				bottom = top + valueLP.topMargin + valueView.getMeasuredHeight();
				left = valueLP.leftMargin;
				right = left + valueView.getMeasuredWidth();
				setLayoutBounds(valueView, left, top + valueLP.topMargin, right, bottom);

				// Add measured values to the cell height.
				top = top + (valueView.getMeasuredHeight() + valueLP.topMargin);
			}

			if (hasDivider) {

				// Each divider is re-hidden on every pass. It becomes visible again only if the
				// next item lands on the same line.
				final View divider = this.getChildAt(i + 2);
				divider.setVisibility(View.INVISIBLE);
				// The divider sits at the right edge of the wider of this label and value, and
				// spans from label top to value bottom.
				int left = getColumnEnd(i + 3);
				int columnTop = getBoundsTop(getChildAt(i));
				int right = left + dividerWidth;
				int bottom = getBoundsBottom(getChildAt(i + 1));
				setLayoutBounds(divider, left, columnTop, right, bottom);

				i++;
			}
		}

		// Without detail lines, the height from super.onMeasure is kept. Otherwise the height ends
		// at the last value's bottom plus one side margin.
		if (lastValueView != null) {

			// Amend the total height of the layout to include the last value view and the remainder of the bottom padding.
			setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), getBoundsBottom(lastValueView) + sideMargin);
		}
	}

	/**
	 * Add the tag to the view.
	 *
	 * @param view View
	 */
	private void setLayoutBoundsTag(@NonNull View view) {

		LayoutBounds bounds = new LayoutBounds();
		view.setTag(ViewIds.layoutBoundsTag, bounds);
	}

	/**
	 * Value holder class for re-setting params
	 */
	class LayoutBounds {

		/**
		 * Pixel coordinates relative to this row, written in onMeasure and applied in onLayout.
		 */
		int left, top, right, bottom;

		public void setBounds(int l, int t, int r, int b) {
			left = l;
			top = t;
			right = r;
			bottom = b;
		}
	}
}
