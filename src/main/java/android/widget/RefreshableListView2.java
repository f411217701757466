/*
 * A pull-to-refresh list built on MyListView: an inflated header row is added first and kept
 * collapsed until the user drags down from the top. dispatchTouchEvent resizes the header to half
 * the drag distance plus its height at touch-down. setHeaderHeight flips the arrow and text as
 * that height crosses a 72 dp threshold, and onTouchEvent sends a HeaderHandler message 0 or 1
 * with a target height on release. Its own scroll and long-click listeners are installed at
 * construction, while the public setters only store the caller's listeners in fields.
 */
package android.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.AnimationUtils;

import gpc.myweb.hinet.net.PopupVideo.R;

public class RefreshableListView2 extends MyListView
{
    private View header = null;
    private View headerContent = null;
    ImageView arrow = null;
    ProgressBar progress = null;
    private TextView text = null;

    /**
     * downY is where the gesture began and lastY the previous move position; their difference
     * gives the drag direction.
     */
    private float downY = 0;
    private float lastY = 0;
    private int headerTop = 0;
    private int headerHeight = 0;
    /**
     * Limits the ACTION_DOWN rewrite in dispatchTouchEvent to once per gesture; it is reset on
     * release.
     */
    private boolean flagged = false;
    /**
     * True while the header is taller than pullThreshold; only setHeaderHeight changes it.
     */
    private boolean releaseReady = false;
    boolean refreshing = false;

    /**
     * The threshold in pixels, for example 72 dp is 144 px at density 2.0.
     */
    int pullThreshold = 0;

    public RefreshableListView2(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        initHeader();
    }
    public RefreshableListView2(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        initHeader();
    }
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event)
    {
        switch (event.getAction())
        {
            case MotionEvent.ACTION_DOWN:
            {
                // Queued messages of both kinds are dropped before a new drag starts, so a height
                // posted on the last release is not applied during this drag.
                handler.removeMessages(0);
                handler.removeMessages(1);
                downY = lastY = event.getY();
                if (header.getLayoutParams() != null)
                {
                    // The header's height at touch-down is the base the drag adds to, so a header
                    // already open resumes from its current height.
                    headerHeight = header.getLayoutParams().height;
                }
                break;
            }
            default:
            {
                break;
            }
        }
        return super.onInterceptTouchEvent(event);
    }
    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        // With no children, getChildAt(0) below would be null, so touches go straight to the list.
        if (getChildCount() == 0)
            return super.onTouchEvent(event);

        switch(event.getAction())
        {
            case MotionEvent.ACTION_MOVE:
            {
                headerTop= getChildAt(0).getTop();
                break;
            }
            case MotionEvent.ACTION_UP:
            {
                if (!refreshing)
                {
                    if (releaseReady)
                    {
                        arrow.setVisibility(View.INVISIBLE);
                        progress.setVisibility(View.VISIBLE);
                        text.setText(R.string.loading);
                        refreshing = true;

                        loadingStarted = true;
                        // arg1 uses the same formula as the drag: starting from 0 and dragging 300
                        // px down gives 150.
                        handler.sendMessage(handler.obtainMessage(0, ((int)(event.getY() - downY))/2 + headerHeight, 0));
                    }
                    else
                    {
                        // Below the threshold, message 1 is only sent while the first row sits at
                        // the very top.
                        if (getChildAt(0).getTop() == 0)
                        {
                            handler.sendMessage(handler.obtainMessage(1, ((int)(event.getY() - downY))/2 + headerHeight, 0));
                        }
                    }
                }
                else
                {
                    // While refreshing, every release sends message 0 again with the current
                    // pulled height.
                    handler.sendMessage(handler.obtainMessage(0, ((int)(event.getY() - downY))/2 + headerHeight, 0));
                }

                flagged = false;
                break;
            }
        }
        return super.onTouchEvent(event);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event)
    {
        if (getChildCount() == 0)
            return super.dispatchTouchEvent(event);

        // Header resizing only happens on moves while the first adapter position is visible.
        if(event.getAction() == MotionEvent.ACTION_MOVE && this.getFirstVisiblePosition() == 0)
        {
            float diff = event.getY() - lastY;
            // Half the finger travel plus the start height: starting at 0 and moving 200 px down
            // gives 100. Upward drags past the start are clamped to 0.
            int move = ((int)(event.getY() - downY))/2 + headerHeight;
            if (move < 0) move = 0;

            // Movement within the touch slop is ignored, so taps and small jitter never resize the
            // header.
            if (Math.abs(downY - event.getY()) > ViewConfiguration.get(getContext()).getScaledTouchSlop())
            {
                if(diff > 0)
                {
                    // slide down
                    if(this.getChildAt(0).getTop() == 0)
                    {
                        setHeaderHeight(move);
                        Log.i("gpc", "height=" + move);
                        // Turning the move into a cancel keeps the list from also pressing or
                        // scrolling an item while the header is pulled.
                        event.setAction(MotionEvent.ACTION_CANCEL);
                         flagged = false;
                    }
                }
                else if(diff < 0)
                {
                    //slide up
                    if(this.getChildAt(0).getTop() == 0)
                    {
                        setHeaderHeight(move);
                        // When sliding up brings the second row to the top, the move is rewritten
                        // once as ACTION_DOWN, so the list treats the rest of the gesture as a new
                        // touch starting here.
                        if (this.getChildAt(1) != null && this.getChildAt(1).getTop() <= 1 && !flagged)
                        {
                            event.setAction(MotionEvent.ACTION_DOWN);
                            flagged = true;
                        }
                    }
                }
            }

            lastY = event.getY();
        }

        // Any exception from the list's own dispatch is swallowed, and the event is then reported
        // as not handled.
        boolean result = false;
        try
        {
            result = super.dispatchTouchEvent(event);
        }
        catch (Exception ex){}
        return result;
    }


    // position 0 is the header: clicks on it are consumed, other positions are shifted past it
    @Override
    public boolean performItemClick(View view, int position, long id)
    {
        return position == 0 ? true : super.performItemClick(view, position -1, id);
    }

    private OnScrollListener scrollListener = new HeaderScrollListener(this);
    private OnItemLongClickListener longClickListener = new HeaderLongClickListener(this);

    private void initHeader()
    {
        // The super setters are called here because this class overrides the public setters to
        // store only the caller's listeners.
        super.setOnScrollListener(this.scrollListener);
        super.setOnItemLongClickListener(this.longClickListener);

        // The header is inflated without a parent, so it has no layout params until
        // setHeaderHeight creates them.
        header = ((LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.refreshable_list_header, null);
        headerContent = header.findViewById(R.id.refreshable_list_header);
        arrow = (ImageView)header.findViewById(R.id.refreshable_list_arrow);
        progress = (ProgressBar)header.findViewById(R.id.refreshable_list_progress);

        text = (TextView)header.findViewById(R.id.refreshable_list_text);
        text.setTextColor(Color.rgb(220, 220, 220));
        text.setShadowLayer(1.3f, 2, 2, Color.BLACK);
        this.addHeaderView(header);

        float density = getContext().getResources().getDisplayMetrics().density;
        pullThreshold = (int)(72*density);

        setHeaderHeight(0);
    }

    void setHeaderHeight(int height)
    {
        // A height of 0 or 1 hides the content; 1 is the collapsed state that the slide-up check
        // in dispatchTouchEvent relies on.
        if (height <= 1)
            headerContent.setVisibility(View.GONE);
        else
            headerContent.setVisibility(View.VISIBLE);
        AbsListView.LayoutParams abslp = (AbsListView.LayoutParams)header.getLayoutParams();
        if (abslp == null) abslp = new AbsListView.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        abslp.height = height;
        header.setLayoutParams(abslp);
        LinearLayout.LayoutParams lllp = (LinearLayout.LayoutParams)headerContent.getLayoutParams();
        if (lllp == null) lllp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // The content is pushed up by the threshold minus the height: threshold 144 and height 100
        // give topMargin -44. The content therefore slides into view as the header grows and is
        // fully shown at the threshold.
        lllp.topMargin = - pullThreshold + height;
        headerContent.setLayoutParams(lllp);

        if (!refreshing)
        {
            // The label changes only when the height crosses the threshold, and releaseReady keeps
            // later moves from repeating it; a height exactly at the threshold changes nothing.
            if (height > pullThreshold && !releaseReady)
            {
                arrow.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.rotate));
                text.setText(R.string.release_to_refresh);
                // The rotation is baked into a new bitmap, so each crossing leaves the arrow
                // pointing the other way after its rotate animation.
                flipArrow();
                releaseReady = true;
            }
            else if (height < pullThreshold && releaseReady)
            {
                arrow.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.rotate));
                text.setText(R.string.pull_to_refresh);
                flipArrow();
                releaseReady = false;
            }
        }
    }
    private void flipArrow()
    {
        Drawable drawable =  arrow.getDrawable();
        // The bitmap takes the drawable's intrinsic size; after the first flip, the drawable is
        // the bitmap set by the previous call.
        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888) ;
        Canvas canvas = new Canvas(bitmap) ;
        canvas.save() ;
        canvas.rotate( 180 , canvas.getWidth() / 2.0f , canvas.getHeight() / 2.0f ) ;
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight()) ;
        drawable.draw(canvas) ;
        canvas.restore() ;
        arrow.setImageBitmap(bitmap) ;
    }




    // interface area //////////////////////////////////////////////////////////////////
    @Override
    public void setOnItemLongClickListener(AdapterView.OnItemLongClickListener listener)
    {
        // The caller's listener is only stored; the internal long-click listener stays installed.
        this.userLongClickListener = listener;
    }
    @Override
    public void setOnScrollListener(AbsListView.OnScrollListener listener)
    {
        // The caller's listener is only stored; the internal scroll listener stays installed.
        this.userScrollListener = listener;
    }
    public RefreshListener refreshListener = null;
    AdapterView.OnItemLongClickListener userLongClickListener = null;
    AbsListView.OnScrollListener userScrollListener = null;

    boolean loadingStarted = false;
    /**
     * Messages 0 and 1 carry the target header height in arg1.
     */
    final Handler handler = new HeaderHandler(this);
}
