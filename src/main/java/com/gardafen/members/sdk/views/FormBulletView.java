/*
 * Draws a colored bullet circle at the left of a form row, with a short title centered on it or an
 * icon in its place, the field text beside it and an optional status-change date below that text.
 * The constructor reads the optional field_data JSON once, then builds the children in a set
 * order: addBulletImage hides the title created earlier, and the status date is anchored below the
 * text view. onDraw paints the circle before the children draw over it. The row holds no value:
 * getFieldValue returns null, and setFieldValue, refresh and reset do nothing.
 */
package com.gardafen.members.sdk.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gardafen.members.sdk.data.AppTypeface;
import com.gardafen.members.sdk.data.FormField;

import app.crypto.ColorUtils;
import app.crypto.FieldView;
import app.crypto.FontProvider;

import app.db.DimenIds;

import rendering.FieldRenderer;

import org.json.JSONObject;

public final class FormBulletView extends RelativeLayout implements FieldView {

    public static String TYPE_NAME = "formBullet";

    private FormField field;
    private Paint paint;
    private TextView titleView;
    private TextView textView;

    private int bulletSize;
    /**
     * Stays null unless field_data is a JSONObject; setupStatusDate returns early while it is
     * null.
     */
    private JSONObject fieldData = null;
    private boolean isSubStatus;

    public FormBulletView(Context context, FormField field) {
        super(context);
        titleView = new TextView(getContext());
        textView = new TextView(getContext());
        paint = new Paint();

        this.field = field;
        this.field.view = this;

        bulletSize = getResources().getDimensionPixelSize(DimenIds.BULLET_SIZE);

        Object maybeFieldData = field.data.get("field_data");
        if (maybeFieldData != null && maybeFieldData instanceof JSONObject) {
            this.fieldData = (JSONObject) maybeFieldData;
            // optBoolean gives false when the key is missing, so a normal-sized bullet is the
            // default.
            this.isSubStatus = fieldData.optBoolean("isSubStatus");
        }

        // A RelativeLayout skips onDraw by default; clearing this flag lets the circle be painted.
        setWillNotDraw(false);
        setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        // Title view:

        setupTitle();

        // Text field:

        setupText();

        setupStatusDate();

        addBulletImage();

        // The circle is filled with the field's color, resolved through ColorUtils.
        int fillColor = ColorUtils.resolveColor(context, field.color);

        paint.setAntiAlias(true);
        paint.setColor(fillColor);
    }

    /**
     * Builds the bullet, passes it to the default renderer for placement at attachPoint, runs the
     * renderer's finish step for the field, and returns whether render reported it as attached.
     */
    public static boolean create(Context context, ViewGroup parent, FormField field,
                                 int attachPoint) {
        FormBulletView bullet = new FormBulletView(context, field);
        boolean attached = FieldRenderer.DEFAULT.render(context, parent, attachPoint, bullet, field);
        FieldRenderer.DEFAULT.finish(context, field);
        return attached;
    }

    /**
     * Looks up a drawable by a name made from field.image, lower-cased with hyphens turned to
     * underscores, so Check-Mark becomes check_mark. getIdentifier returns 0 when nothing matches;
     * the title then stays visible and no icon is added.
     */
    private void addBulletImage() {
        if (field.image.isEmpty()) {
            return;
        }

        int id = getResources().getIdentifier(field.image.toLowerCase().replace("-", "_"), "drawable", getContext().getPackageName());

        if (id == 0) {
            return;
        }

        titleView.setVisibility(GONE);
        ImageView imageView = new ImageView(getContext());
        LayoutParams p = new LayoutParams(bulletSize, bulletSize);
        p.addRule(CENTER_VERTICAL);
        imageView.setScaleType(ImageView.ScaleType.CENTER);
        imageView.setLayoutParams(p);
        imageView.setImageResource(id);
        imageView.setColorFilter(Color.WHITE);
        addView(imageView);
    }

    private void setupTitle() {
        // The title is a bulletSize square with white, centered text, sized to the bullet so that
        // the text sits on the circle.
        LayoutParams titleParams = new LayoutParams(bulletSize, bulletSize);
        titleView.setLayoutParams(titleParams);
        titleView.setTextColor(Color.WHITE);
        titleView.setGravity(Gravity.CENTER);
        AppTypeface.setFont(titleView, FontProvider.title());
        if (!field.title.isEmpty()) {
            titleView.setText(field.title);
        }
        addView(titleView);
    }

    private void setupText() {
        LayoutParams paramsTextView = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        paramsTextView.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        // The text is shifted right past the bullet plus a 12dp gap; with a 40px bullet at density
        // 2 it starts at 64px.
        paramsTextView.leftMargin = bulletSize + Math.round(12 * getResources().getDisplayMetrics().density);
        paramsTextView.topMargin = Math.round(5 * getResources().getDisplayMetrics().density);
        textView.setLayoutParams(paramsTextView);
        textView.setTextColor(Color.BLACK);
        AppTypeface.setFont(textView, FontProvider.textFont());
        if (!field.text.isEmpty()) {
            textView.setText(field.text);
        }
        addView(textView);
    }

    private void setupStatusDate() {
        if (this.fieldData == null)
            return;
        // optString returns an empty string for a missing key, so a row without the date shows no
        // date view.
        String statusDateText = fieldData.optString("formattedStatusChangeDate");

        if (statusDateText.isEmpty())
            return;

        TextView statusDateView = new TextView(getContext());

        statusDateView.setText(statusDateText);
        statusDateView.setTextColor(Color.BLACK);
        AppTypeface.setFont(statusDateView, FontProvider.statusFont());

        LayoutParams paramsTextView = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

        // The text view gets a generated id here so that the date can be placed below it; without
        // a date it never needs an id.
        textView.setId(View.generateViewId());
        paramsTextView.addRule(RelativeLayout.BELOW, textView.getId());
        paramsTextView.leftMargin = bulletSize + Math.round(12 * getResources().getDisplayMetrics().density);
        paramsTextView.topMargin = Math.round(5 * getResources().getDisplayMetrics().density);
        statusDateView.setLayoutParams(paramsTextView);
        addView(statusDateView);
    }

    @Override
    protected void onDraw(Canvas canvas){
        super.onDraw(canvas);
        // The default radius fills the bullet box, e.g. 20px for a 40px bullet. Sub-status rows
        // use a fixed 18dp radius (36px at density 2) and hide the title. The circle is centered
        // horizontally in the bullet box and vertically in the whole row.
        float radius = bulletSize / 2f;
        if (isSubStatus) {
            radius = 18 * getResources().getDisplayMetrics().density;
            titleView.setVisibility(GONE);
        }
        canvas.drawCircle(bulletSize / 2f, getHeight() / 2f, radius, paint);
    }

    @Override
    public FormField getField() {
        return field;
    }

    @Override
    public Object getFieldValue() {
        return null;
    }

    @Override
    public void setFieldValue(Object fieldValue) {

    }

    @Override
    public int getBottomMargin() {
        return 0;
    }

    @Override
    public void refresh() {

    }

    @Override
    public void reset() {

    }
}
