/*
 * Builds one chat-message row. The constructor inflates a layout, tags the row with its message,
 * then runs a fixed sequence of bind steps that fill in text, background, ellipsizing, action
 * buttons and accessibility delegates, and hands the row to the container. A click toggles between
 * expand and collapse, which swap which parts are visible: expanding hides the name and action
 * buttons and shows the timestamp with tag-stripped text, and collapsing restores them. Both
 * directions clear the shared static AppConfig.announcementsEnabled flag and post a 250 ms task on
 * the activity's root layout that sets it again and sends an accessibility focus event.
 */
package com.gardafen.members.sdk.views.rows;

import rowdata.ChatMessage;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.view.ViewCompat;

import com.gardafen.members.sdk.AppConfig;
import com.gardafen.members.sdk.MainActivity;
import com.gardafen.members.sdk.data.AppTypeface;
import com.gardafen.members.sdk.data.FormField;
import com.gardafen.members.sdk.views.TDTextView;
import com.gardafen.members.sdk.views.ActionButtonView;
import com.gardafen.members.sdk.views.ActionClickListener;

import app.crypto.FontProvider;

import app.db.DimenIds;
import app.db.ViewIds;
import app.db.LayoutIds;

import listeners.RowTouchListener;
import listeners.ViewTouchListener;

import java.util.ArrayList;

import chat.ChatController;

/**
 * Table row showing a chat message, with optional action buttons,
 * that expands and collapses on click.
 */


public final class MessageRow extends TableRow
{
    // views
    ArrayList<ActionButtonView>   actionButtons = new ArrayList<>();

    // properties
    private View                    rowView;
    /**
     * Target layout handed on to addRow during binding; within this class it is read nowhere else.
     */
    private LinearLayout            container;
    private MainActivity            activity;
    private ChatController presenter;
    /**
     * Position of the row, passed to both applyBackground and addRow.
     */
    private int                     index;

    public  MessageRow(MainActivity act, ChatMessage message, ChatController presenter, LinearLayout cont, int n  )
    {
        super( act );
        rowData    = message;
        activity   = act;
        this.presenter = presenter;
        container  = cont;
        index      = n;
        rowView    = this;

        // Inflation must come first, because bindViews and the later lookups by ViewIds search the
        // inflated layout, and addActionButtons reads the last existing child of rowContent.
        inflateLayout();
        // The message is stored as a view tag under ViewIds.rowDataTag, so code holding only the
        // View can read it back.
        setTag( ViewIds.rowDataTag, rowData);
        bindViews();
    }


    // click / touch
    private void attachTouchListeners(final ChatMessage rowData )
    {
        // Despite the listener class names, these are installed as accessibility delegates: the
        // row's delegate receives the message, while the name and body delegates receive the row
        // itself.
        ViewCompat.setAccessibilityDelegate( this, new RowTouchListener(this, rowData));
        if ( nameView != null )
        {
            ViewCompat.setAccessibilityDelegate(nameView, new ViewTouchListener(nameView, this));
        }

        if ( bodyView != null )
        {
            ViewCompat.setAccessibilityDelegate(bodyView, new ViewTouchListener(bodyView, this));
        }
    }

    // view
    private void addActionButtons( ChatMessage entity )
    {
        // The list is reset so that applyFonts, expand and collapse act on the buttons made by
        // this call.
        actionButtons.clear();
        RelativeLayout layout;
        ActionButtonView button;

        if ( entity.messageActionFields.size() > 0)
        {
            layout = findViewById( ViewIds.rowContent );
            RelativeLayout.LayoutParams params;

            // Buttons are stacked under whatever child is currently last in rowContent, so the
            // first button sits below the existing content.
            int lastID = layout.getChildAt( layout.getChildCount()-1).getId();

            for ( FormField field : entity.messageActionFields )
            {
                // The listener passes the clicked field, its own parameter, together with that
                // field's action to the presenter, so every action field on the message routes to
                // this presenter.
                field.clickActionListener = new ActionClickListener() {
                    @Override
                    public void onActionClick( FormField field ) {
                        presenter.handleAction( field.action, field );
                    }
                };


                button = new ActionButtonView( presenter.activity, field );
                layout.addView(button);
                actionButtons.add(button);
                // The cast relies on the button carrying RelativeLayout params once added to this
                // RelativeLayout.
                params = (RelativeLayout.LayoutParams)button.getLayoutParams();
                // Each button is anchored BELOW the previous id. With two fields, the first goes
                // under the last existing child and the second under the first button, giving a
                // vertical column.
                params.addRule( RelativeLayout.BELOW, lastID );
                // Only the top and end margins come from dimension resources; the left and bottom
                // margins stay zero.
                params.setMargins( 0, getResources().getDimensionPixelSize( DimenIds.actionMarginTop ), getResources().getDimensionPixelSize( DimenIds.actionMarginEnd ), 0 );
                lastID = button.getId();
            }
        }
    }


    // layout
    private void inflateLayout()
    {
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService( Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent and then added explicitly, so the inflated tree becomes this
        // row's only added child here.
        backgroundView = inflater.inflate( LayoutIds.messageRow, null );

        // Lets the inflated background follow the row's pressed and selected states, since the
        // click listener sits on the row itself.
        backgroundView.setDuplicateParentStateEnabled( true );
        addView( backgroundView );
    }


    // methods
    @Override
    public void applyFonts()
    {
        // Base fonts are applied first. Then each label that exists gets its own font, and every
        // action button applies its own fonts.
        super.applyFonts();

        if      ( rightLabelView  !=null ) AppTypeface.setFont( rightLabelView, FontProvider.rightLabelFont() );
        if      ( nameView          !=null ) AppTypeface.setFont( nameView, FontProvider.nameFont() );
        for ( ActionButtonView button : actionButtons ) {button.applyFonts(); }
        if      ( bodyView      !=null ) AppTypeface.setFont( bodyView, FontProvider.bodyFont() );

    }


    protected void bindViews()
    {
        // The steps run in a fixed order: the buttons are added after the text and background
        // binds so they stack below content already in rowContent, and the accessibility delegates
        // are attached last.
        setupClick( presenter, rowData, this );
        bindCarrot( rowData );

        bindRightLabel( rowData );
        parseLinksV2( presenter, rowData);
        bindName( rowData );
        bindThumbnail( presenter, rowData );

        bindSubLabel( rowData );
        bindBody( rowData, presenter );
        applyBackground( presenter, rowData, index );
        bindBodyEllipsize( rowData );
        addActionButtons( rowData );
        // The container and index are handed on only after the row's content and buttons are in
        // place.
        addRow( presenter, rowData, index, container );
        attachTouchListeners( rowData );
    }


    // --- click--------
    @Override
    public void expand()
    {
        super.expand();

        // Cleared for the duration of the changes below; the delayed task at the end sets it
        // again.
        AppConfig.announcementsEnabled = false;

        // name
        TDTextView name = findViewById( ViewIds.nameText );
        if ( name != null )
        {
            name.setVisibility( View.GONE );
            name.setImportantForAccessibility( View.IMPORTANT_FOR_ACCESSIBILITY_NO );
        }

        TDTextView body = findViewById( ViewIds.bodyText );
        if ( body != null )
        {
            // Every tag-like run in the lower sub-label is removed with a non-greedy pattern; for
            // example, "<b>Hi</b> there" becomes "Hi there".
            body.setText( rowData.subLabelLower.toString().replaceAll("\\<.*?>","") ) ;
            body.setImportantForAccessibility( View.IMPORTANT_FOR_ACCESSIBILITY_NO );
        }

        // show timestamp
        TextView time = this.findViewById( ViewIds.timeText );
        if (time  != null )
        {
            time.setVisibility( View.VISIBLE);
            time.setImportantForAccessibility( View.IMPORTANT_FOR_ACCESSIBILITY_NO );
        }


        // action buttons
        if ( actionButtons.size() > 0 )
        {
            for ( ActionButtonView button : actionButtons )
            {
                button.setVisibility( View.GONE);
                button.setImportantForAccessibility( View.IMPORTANT_FOR_ACCESSIBILITY_NO );
            }
        }

        // show/hide collapsible children
        RelativeLayout actionsLayout = findViewById( ViewIds.rowContent );
        View child;

        for (int i = 0; i < actionsLayout.getChildCount(); i++)
        {
            child = actionsLayout.getChildAt(i);
            // Any non-null tag on a rowContent child must be a String because it is cast. Children
            // whose tag contains "collapsible" are hidden, and other children are left as they
            // are.
            if ( child.getTag() != null && ( (String)child.getTag()).contains( "collapsible") )
            {
                // collapsible
                child.setVisibility( View.GONE );
                child.setImportantForAccessibility( View.IMPORTANT_FOR_ACCESSIBILITY_NO );
            }

        }

        // re-enable announcements and move accessibility focus after a short delay
        presenter.activity.getRootLayout().postDelayed( new Runnable() {
            @Override
            public void run() {
                // After 250 ms the flag is set again, and the row, whose children were just marked
                // not important, becomes important itself and sends the focus event.
                AppConfig.announcementsEnabled = true;
                setImportantForAccessibility( View.IMPORTANT_FOR_ACCESSIBILITY_YES );

                rowView.sendAccessibilityEvent( AccessibilityEvent.TYPE_VIEW_FOCUSED );
            }
        }, 250 );
    }


    // --- click--------
    @Override
    public void collapse()
    {
        super.collapse();

        AppConfig.announcementsEnabled = false;

        // name
        TDTextView name = findViewById( ViewIds.nameText );
        if ( name != null )
        {
            name.setVisibility( View.VISIBLE );
            // The name is shown in full, with up to 999 lines and no ellipsis.
            name.setMaxLines( 999 );
            name.setEllipsize( null );
            name.setImportantForAccessibility( View.IMPORTANT_FOR_ACCESSIBILITY_YES );
        }

        TDTextView body = findViewById( ViewIds.bodyText );
        if ( body != null )
        {
            body.setText( rowData.subLabel );
            body.setImportantForAccessibility( View.IMPORTANT_FOR_ACCESSIBILITY_NO );
            // The description combines name and sub-label; for example, "Ann" and "See you" give
            // "Ann. See you". It is set on the nameView field, not on the local lookup.
            nameView.setContentDescription( rowData.nameLabel+". "+rowData.subLabel );
        }

        // hide timestamp
        TextView time = this.findViewById( ViewIds.timeText );
        if (time  != null )
        {
            time.setVisibility( View.GONE);
            time.setImportantForAccessibility( View.IMPORTANT_FOR_ACCESSIBILITY_NO );
        }

        // action buttons
        if ( actionButtons.size() > 0 )
        {
            for ( ActionButtonView button : actionButtons )
            {
                button.setVisibility( View.VISIBLE);
                button.setImportantForAccessibility( View.IMPORTANT_FOR_ACCESSIBILITY_YES );
            }
        }

        // show/hide collapsible children
        RelativeLayout actionsLayout = findViewById( ViewIds.rowContent );
        View child;

        for (int i = 0; i < actionsLayout.getChildCount(); i++)
        {
            child = actionsLayout.getChildAt(i);
            // Same String-tag rule as in expand, but matching children are shown and made
            // important for accessibility.
            if ( child.getTag() != null && ( (String)child.getTag()).contains( "collapsible") )
            {
                // collapsible
                child.setVisibility( View.VISIBLE );
                child.setImportantForAccessibility( View.IMPORTANT_FOR_ACCESSIBILITY_YES );
            }

        }

        // The row itself is dropped from accessibility here, leaving its visible children to be
        // read, which is the reverse of expand's delayed step.
        setImportantForAccessibility( View.IMPORTANT_FOR_ACCESSIBILITY_NO );

        // re-enable announcements and move accessibility focus after a short delay
        presenter.activity.getRootLayout().postDelayed( new Runnable() {
            @Override
            public void run() {
                AppConfig.announcementsEnabled = true;
                // Focus is sent from the name view, which now carries the combined description.
                nameView.sendAccessibilityEvent( AccessibilityEvent.TYPE_VIEW_FOCUSED );
            }
        }, 250 );
    }


    @Override
    protected void  setupClick( final ChatController presenter, final ChatMessage rowData, TableRow row )
    {
        setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick( View v)
            {
                // Each click flips to the opposite state using the base class's expanded check;
                // this override does not read its presenter, message or row parameters.
                if ( isExpanded() )
                    collapse();
                else
                {
                    expand();
                }
            }

        });
    }

}
