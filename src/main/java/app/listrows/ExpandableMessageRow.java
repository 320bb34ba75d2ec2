/*
 * Builds a collapsible section row: a header with a title, an arrow and a divider sits above a
 * vertical container of message rows, one for each section item that yields a row of the type
 * chosen by createRow. onMeasure forces the row's height to currentHeight. expand and collapse
 * animate that height between collapsedHeight and expandedHeight, and addRows sums expandedHeight
 * from each child's measured height. While expanded, a listener on the nearest ScreenScrollView
 * ancestor moves the header so it stays at the scroll view's top. The expanded and animating flags
 * make header clicks ignored while an animation runs.
 */
package app.listrows;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.gardafen.members.sdk.MainActivity;
import com.gardafen.members.sdk.data.AppTypeface;
import com.gardafen.members.sdk.views.ScreenScrollView;
import com.gardafen.members.sdk.views.ScrollListener;
import com.gardafen.members.sdk.views.rows.MessageCellRow;
import com.gardafen.members.sdk.views.rows.MessageRow;
import com.gardafen.members.sdk.views.rows.StandardRow;
import com.gardafen.members.sdk.views.rows.TableRow;

import rowdata.ChatMessage;
import rowdata.FilterItem;
import rowdata.LinkRowData;
import rowdata.MessageSection;

import app.crypto.FontProvider;
import uikit.AppLog;

import app.db.ColorRes;
import app.db.DimenIds;
import app.db.DrawableRes;

import chat.ChatController;

/**
 * Section row with a header that expands or collapses the message rows beneath it.
 */
public final class ExpandableMessageRow extends TableRow {

	/**
	 * Pixels per dp, used to scale the fixed dp sizes below; at density 2, 55 dp becomes 110 px.
	 */
	private float density = getResources().getDisplayMetrics().density;

	/**
	 * Static, so all instances share it; each constructor rewrites it from its own density.
	 */
	private static int collapsedHeight;
	/**
	 * onMeasure forces this height on the row, and animation updates move it between
	 * collapsedHeight and expandedHeight.
	 */
	private int currentHeight;
	/**
	 * Open height: expandedOffset plus, for each built row, its measured height and a divider,
	 * e.g. 112 + 3 × (150 + 2) = 568.
	 */
	private int expandedHeight;
	/**
	 * Header height including its divider; rows start this far down, and the pinned header stops
	 * this far above the row's bottom.
	 */
	private int expandedOffset;

	/**
	 * True from an animation's start to its end; expand and collapse return at once while it is
	 * set.
	 */
	private boolean animating;
	public TextView titleView;
	private RelativeLayout headerLayout;
	private LinearLayout container;
	private Context context;
	private ImageView arrowView;
	private MessageSection section;
	private ChatController controller;
	private LinearLayout rowsContainer;
	/**
	 * Looked up lazily, on expand or at layout, once the row has a parent chain.
	 */
	private ScreenScrollView scrollView;
	/**
	 * Width from the previous layout; it is 0 until the first layout.
	 */
	private int lastWidth;
	private int rowIndexBase;
	/**
	 * Changes only in the constructor or when an animation ends.
	 */
	private boolean expanded;

	public ExpandableMessageRow(MainActivity activity, @Nullable MessageSection section,
	                            @Nullable ChatController controller, @Nullable LinearLayout hostLayout, int rowIndex) {

		super(activity);

		// Heights start collapsed. expandedHeight then starts below the header's divider and grows
		// in addRows by each row's measured height and separator.
		collapsedHeight = Math.round(density * 55);
		currentHeight = collapsedHeight;
		expandedHeight = collapsedHeight;

		// Without section data the row stays an empty view of collapsed height, and no header,
		// rows or binding are created.
		if (section == null || section.rawData == null) return;

		context = activity;

		// Must be set before setHeaderView and addRows, which size the header and offset the rows
		// with it.
		expandedOffset = collapsedHeight + activity.getResources().getDimensionPixelSize(DimenIds.dividerSize);
		expandedHeight = expandedOffset;

		this.section = section;
		this.controller = controller;

		this.container = hostLayout;
		this.rowIndexBase = rowIndex;

		backgroundView = this;

		setHeaderView(activity);
		addRows();
		// The header is added after rowsContainer, so it draws over the rows when the scroll
		// listener moves it down.
		addView(headerLayout);

		bindSection();

		// A section saved as expanded opens at full height with the arrow at rotation 0, without
		// animating.
		if (section.expanded) {

			expanded = true;
			currentHeight = expandedHeight;
			arrowView.setRotation(0);
		}
	}

	@Nullable
	private TableRow createRow(@NonNull final ChatMessage thisMessage, @Nullable final ChatMessage nextMessage, int index) {

		TableRow cell = null;

		if (thisMessage != null) {

			// Type checks run in this order, so a FilterItem or LinkRowData takes its own branch
			// even if its message flags are set.
			if (thisMessage instanceof FilterItem) {

				final FilterItem filter = (FilterItem) thisMessage;
				final FilterRow fr = new FilterRow(MainActivity.instance, filter, controller, container, index);
				cell = fr;
				filter.filterRowView = fr;
				controller.filters.add(filter);

				if (fr.hasHeader) {

					new FilterHeaderRow(MainActivity.instance, filter, controller, container, index);
				}

			} else if (thisMessage instanceof LinkRowData) {

				cell = new ProviderRow(MainActivity.instance, thisMessage, controller, container, index);

			} else if (thisMessage.useMessageCell) {

				// Message cells are built only on the screens named "MessageCenter" and
				// "MessageCenterDetail"; on any other screen cell stays null and the item is
				// skipped.
				if (controller.screen.name.equals("MessageCenter")) {

					cell = new MessageCellRow(MainActivity.instance, thisMessage, controller, container, index, false);

				} else if (controller.screen.name.equals("MessageCenterDetail")) {

					cell = new MessageRow(MainActivity.instance, thisMessage, controller, container, index);
					controller.registerRow(cell, thisMessage);
				}

			} else if (thisMessage.useMessageHeaderExtraCell || (thisMessage.subLabelLower != null
				&& !thisMessage.subLabelLower.toString().isEmpty())) {

				// SublabelRow needs the row info of the following message, so no row is built for
				// the section's last item.
				if (nextMessage != null) {

					cell = new SublabelRow(MainActivity.instance, thisMessage, controller, container, index, controller.getRowInfo(nextMessage));
				}

				controller.registerRow(cell, thisMessage);

			} else {

				cell = new StandardRow(MainActivity.instance, thisMessage, controller, container, index);
				controller.registerRow(cell, thisMessage);
			}

			if (cell != null) {

				AppLog.info(this, "Adding row of type: " + cell.getClass().getSimpleName());
				return cell;

			} else {

				return null;
			}

		} else {

			return null;
		}
	}

	public void collapse() {

		if (!expanded || animating) return;

		// expanded stays true until the end, so the scroll listener keeps clamping the header to
		// the shrinking row bottom during the animation.
		ValueAnimator valueAnimator = ValueAnimator.ofFloat(expandedHeight, collapsedHeight);
		valueAnimator.setDuration(250);
		valueAnimator.addUpdateListener(animation -> onCollapseAnimationUpdate(animation));
		animating = true;
		valueAnimator.start();

		valueAnimator.addListener(new Animator.AnimatorListener() {

			@Override
			public void onAnimationStart(Animator animation) {

			}

			@Override
			public void onAnimationEnd(Animator animation) {

				// Once collapsed, the header goes back to its place and the listener is dropped,
				// so scrolling no longer moves it.
				expanded = false;
				animating = false;

				headerLayout.setTranslationY(0);

				if (scrollView != null) {

					scrollView.removeScrollListener(scrollListener);
				}
			}

			@Override
			public void onAnimationCancel(Animator animation) {

			}

			@Override
			public void onAnimationRepeat(Animator animation) {

			}
		});
	}

	public void expand() {

		if (expanded || animating) return;

		// The listener is registered before animating, but expanded is still false during the
		// animation, so onScroll keeps the header at 0 until the expansion ends.
		if (scrollView == null) {

			scrollView = findScrollView(this.getParent());
		}

		if (scrollView != null) {

			scrollView.addScrollListener(scrollListener);
		}

		ValueAnimator valueAnimator = ValueAnimator.ofFloat(collapsedHeight, expandedHeight);
		valueAnimator.setDuration(250);
		valueAnimator.addUpdateListener(animation -> onExpandAnimationUpdate(animation));
		animating = true;
		valueAnimator.start();

		valueAnimator.addListener(new Animator.AnimatorListener() {

			@Override
			public void onAnimationStart(Animator animation) {
			}

			@Override
			public void onAnimationEnd(Animator animation) {

				expanded = true;
				animating = false;
			}

			@Override
			public void onAnimationCancel(Animator animation) {
			}

			@Override
			public void onAnimationRepeat(Animator animation) {
			}
		});
	}

	private ScreenScrollView findScrollView(ViewParent scrollView) {

		// Walks up the parents recursively and returns null if the root is reached without finding
		// a ScreenScrollView.
		if (scrollView == null) {

			return null;

		} else if (scrollView instanceof ScreenScrollView) {

			return (ScreenScrollView) scrollView;

		} else {

			return findScrollView(scrollView.getParent());
		}
	}

	// Keeps the header pinned to the top of the scroll view while the expanded section scrolls past it.
	private ScrollListener scrollListener = new ScrollListener() {

		@Override
		public void onScroll() {

			if (!expanded) {

				headerLayout.setTranslationY(0);
				return;
			}

			int[] location = {0, 0};
			ExpandableMessageRow.this.getLocationOnScreen(location);

			int[] scrollLocation = {0, 0};
			scrollView.getLocationOnScreen(scrollLocation);

			// The row straddles the scroll view's top edge: its top is at or above that edge, and
			// its bottom (top + currentHeight) is at or below it.
			if ((location[1] <= scrollLocation[1] && location[1] + currentHeight >= scrollLocation[1])) {

				if ((location[1] + currentHeight - expandedOffset) >= scrollLocation[1]) {

					// With row height 600 and offset 112 and a scroll top of 300, a row top of 100
					// gives 588 ≥ 300, so the header moves 200 down to the scroll top. A row top
					// of −250 gives 238 < 300, so the header is clamped at 600 − 112 = 488.
					headerLayout.setTranslationY(scrollLocation[1] - location[1]);

				} else {

					// Otherwise the header stops at the row's bottom, translated by the current
					// height minus the header height with its divider.
					headerLayout.setTranslationY(currentHeight - expandedOffset);
				}

			} else {

				// When the row is wholly below the scroll top or scrolled fully past it, the
				// header stays in its normal place.
				headerLayout.setTranslationY(0);
			}
		}
	};

	private void onCollapseAnimationUpdate(ValueAnimator animation) {

		// The arrow turns from 0 to 180 degrees as the fraction goes from 0 to 1; requestLayout
		// lets onMeasure apply the new currentHeight.
		arrowView.setRotation(180 * animation.getAnimatedFraction());
		currentHeight = Math.round((Float) animation.getAnimatedValue());

		this.requestLayout();
	}

	private void onExpandAnimationUpdate(ValueAnimator animation) {

		// Mirrors the collapse update by turning the arrow from 180 back to 0 degrees.
		arrowView.setRotation(180 - (180 * animation.getAnimatedFraction()));
		currentHeight = Math.round((Float) animation.getAnimatedValue());

		this.requestLayout();
	}

	private void onHeaderClick(View view) {

		if (!expanded) {

			expand();

		} else {

			collapse();
		}
	}

	private void addRows() {

		rowsContainer = new LinearLayout(context);
		rowsContainer.setOrientation(LinearLayout.VERTICAL);
		RelativeLayout.LayoutParams rowsLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// This margin places the rows under the header and its divider.
		rowsLayoutParams.topMargin = expandedOffset;
		rowsContainer.setLayoutParams(rowsLayoutParams);
		addView(rowsContainer);

		if (section.rowData.size() > 0) {

			for (int i = 0; i < section.rowData.size(); i++) {

				TableRow row;

				// Each item except the last is passed its successor, for createRow's sublabel
				// case.
				if (i + 1 != section.rowData.size()) {

					row = createRow(section.rowData.get(i), section.rowData.get(i + 1), i + rowIndexBase);

				} else {

					row = createRow(section.rowData.get(i), null, i + rowIndexBase);
				}

				// A message that builds no row (see createRow) adds neither a row nor a separator.
				if (row == null) continue;

				rowsContainer.addView(row);

				// Separator after each row.
				View cell = controller.createDivider(false, false);
				rowsContainer.addView(cell);
				expandedHeight += getResources().getDimensionPixelSize(DimenIds.dividerSize);

				// The row is measured at the exact root width with unspecified height to get its
				// natural height before layout; if getRootVCWidth returns 0, the width spec is
				// exactly 0.
				row.measure(MeasureSpec.makeMeasureSpec(getRootVCWidth(),
					MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
				expandedHeight += row.getMeasuredHeight();

			}
		}
	}

	private int getRootVCWidth() {

		// Stays 0 when the controller, its view controller or its root controller is missing.
		int measureWidth = 0;

		if (controller != null &&
			controller.viewController != null &&
			controller.viewController.getRootController() != null) {

			measureWidth = controller.viewController.getRootController().width;
		}

		return measureWidth;
	}

	private void setHeaderView(Context context) {

		headerLayout = new RelativeLayout(context);
		headerLayout.setBackgroundColor(0xfff8f8f8);
		headerLayout.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, expandedOffset ));

		int sideMargin = context.getResources().getDimensionPixelSize(DimenIds.cellSideMargin );
		setPadding( sideMargin, 0, sideMargin, 0 );

		titleView = new TextView(context);
		AppTypeface.setFont(titleView, FontProvider.title());
		titleView.setMaxLines(3);
		titleView.setGravity(Gravity.CENTER_VERTICAL);
		// The 70 dp right padding keeps the text clear of the arrow, which sits 20 dp from the
		// right edge.
		titleView.setPadding(Math.round(density * 10), 0, Math.round(density * 70), 0);
		titleView.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, collapsedHeight));
		titleView.setEllipsize(TextUtils.TruncateAt.END);
		titleView.setTextColor(Color.BLACK);
		titleView.setText(section.headerTitle);
		headerLayout.addView(titleView);

		arrowView = new ImageView(context);
		arrowView.setImageResource(DrawableRes.expandArrow);
		RelativeLayout.LayoutParams arrowParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		arrowParams.rightMargin = Math.round(density * 20);
		arrowParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		arrowParams.topMargin = Math.round(density * 22);
		arrowView.setLayoutParams(arrowParams);
		// Rotation 180 is the collapsed pose, and the animations turn the arrow between 180 and 0.
		arrowView.setRotation(180);
		arrowView.setColorFilter(0xffBBBBBB);
		headerLayout.addView(arrowView);

		headerLayout.setOnClickListener(view -> onHeaderClick(view));

		View divider = new View(context);
		divider.setBackgroundColor(context.getResources().getColor(ColorRes.divider));
		RelativeLayout.LayoutParams dividerLP = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, context.getResources().getDimensionPixelSize(DimenIds.dividerSize));
		// The divider sits right below the title, inside the extra divider height of the header.
		dividerLP.topMargin = collapsedHeight;
		divider.setLayoutParams(dividerLP);
		headerLayout.addView(divider);
	}

	protected void bindSection() {

		setupClick(controller, section, this);
		applyBackground(controller, section, this.rowIndexBase);
		addRow(controller, section, this.rowIndexBase, container);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {

		super.onLayout(changed, l, t, r, b);

		// A section that starts expanded registers its pinning listener once it is in the scroll view.
		if (expanded && scrollView == null && (scrollView = findScrollView(getParent())) != null) {
			scrollView.addScrollListener(scrollListener);
		}

		int currentWidth = getWidth();
		if (currentWidth != lastWidth) {

			// A width change after the first layout re-runs the pinning calculation, because
			// positions shift. Without a scroll view (no section data, or none found) nothing is pinned.
			if (lastWidth != 0 && scrollView != null) {

				scrollListener.onScroll();
			}

			lastWidth = currentWidth;
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

		// The height always comes from currentHeight, whatever the parent offers, while the width
		// follows the parent's spec; this is how each animation frame resizes the row.
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(currentHeight, MeasureSpec.EXACTLY));
	}
}
