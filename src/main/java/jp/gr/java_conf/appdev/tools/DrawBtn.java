/*
 * Custom Android button view that paints itself in onDraw according to mType. It draws either a
 * bitmap chosen by the enabled, pushed and selected state, or a flat face with light and shadow
 * edge strips, and then centred text on top. onTouchEvent records the pressed state from down, up
 * and cancel actions and invalidates, so onDraw repaints with the pressed look. It then passes
 * every event to an optional listener and to the View's own handling. The public colour fields and
 * the setters are read at each draw, so changes show on the next repaint.
 */
package jp.gr.java_conf.appdev.tools;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class DrawBtn extends View{

	/**
	 * Values stored in mType and matched in onDraw; NORMAL and IMAGE_TEXT take the same drawing
	 * path.
	 */
	public static final int DRAWBTN_TYPE_NORMAL = 0x0;
	public static final int DRAWBTN_TYPE_IMAGE_TEXT = 0x1;
	public static final int DRAWBTN_TYPE_DRAW_COLOR = 0x3;
	public static final int DRAWBTN_TYPE_IMAGE2_TEXT = 0x5;

	public int mType		= DRAWBTN_TYPE_NORMAL;

	/**
	 * Set only by onTouchEvent; it selects the pushed image, the pushed colours and the text
	 * offset.
	 */
	private boolean mPushed	 = false;
	private boolean mSelected = false;

	public int mBackImageAlpha = 255;
	/**
	 * Drawing reads fixed positions: 0 normal, 1 pushed, 2 disabled, and 3 selected (IMAGE2 only).
	 * Entries may be null, and a null entry falls back to position 0.
	 */
	private List<Bitmap> mBackImageList = null;

	public String	mText				= null;
	public int		mTextColor_normal = Color.WHITE;
	public int		mTextColor_pushed	= Color.WHITE;
	public int		mTextColor_disable = Color.WHITE;

	public int		mButtonColor_face_normal	  = Color.TRANSPARENT;
	public int		mButtonColor_face_push		  = Color.TRANSPARENT;
	public int		mButtonColor_face_disable	  = Color.TRANSPARENT;

	public int		mButtonColor_light_normal	  = Color.argb(170, 200, 200, 200);
	public int		mButtonColor_light_push		  = Color.argb(170, 130, 130, 130);
	public int		mButtonColor_light_disable	  = Color.argb(170, 100, 100, 100);

	public int		mButtonColor_shadow_normal	  = Color.argb(170, 130, 130, 130);
	public int		mButtonColor_shadow_push	  = Color.argb(170, 200, 200, 200);
	public int		mButtonColor_shadow_disable	  = Color.argb(170, 100, 100, 100);

	/**
	 * Lets a caller observe raw touch events alongside the button's own pressed-state handling;
	 * the returned boolean is ignored.
	 */
	public static abstract class OnTouchListener {
		public abstract boolean onTouchEvent(MotionEvent event);
	}

	private OnTouchListener mOnTouchListener = null;

	public DrawBtn(Context context) {
		super(context);
		setFocusable(true);
		// Being clickable makes View.onTouchEvent consume the events, so the view keeps receiving
		// the UP that follows a DOWN.
		setClickable(true);
	}

	public void setButtonTouchListener(OnTouchListener lis){
		mOnTouchListener = lis;
	}

	public void setText(String str){
		mText = str;
	}

	/**
	 * Appends three bitmaps decoded from resource ids in the order drawbackImage reads them. An id
	 * of 0 stores null, so that state falls back to the normal image. Leaves mType unchanged.
	 */
	public void setBackImage(Context context, int normal_image_id,
			int pushed_image_id, int disable_image_id){

		if(mBackImageList == null) mBackImageList = new ArrayList<Bitmap>();

		if(mBackImageList != null ){

			Resources res = context.getResources();

			Bitmap normal = (normal_image_id == 0
					? null : BitmapFactory.decodeResource(res, normal_image_id));
			Bitmap pushed = (pushed_image_id == 0
					? null : BitmapFactory.decodeResource(res, pushed_image_id));
			Bitmap disable = (disable_image_id == 0
					? null : BitmapFactory.decodeResource(res, disable_image_id));

			// The order of these adds defines the state indices; the list is only appended to, so
			// images from a later call sit after those of the first.
			mBackImageList.add(normal);
			mBackImageList.add(pushed);
			mBackImageList.add(disable);

		}

	}

	/**
	 * Appends four bitmaps and switches to IMAGE2_TEXT, which is the only mode that reads index 3
	 * for the selected state.
	 */
	public void setBackImage(Bitmap nomal, Bitmap pushed, Bitmap disabled, Bitmap selected){

		if(mBackImageList == null)
			mBackImageList = new ArrayList<Bitmap>();

		if(mBackImageList != null ){
			Bitmap _nomal = nomal;
			Bitmap _pushed = pushed;
			Bitmap _disabled = disabled;
			Bitmap _selected = selected;

			mBackImageList.add(_nomal);
			mBackImageList.add(_pushed);
			mBackImageList.add(_disabled);
			mBackImageList.add(_selected);

			mType = DRAWBTN_TYPE_IMAGE2_TEXT;
		}
	}

	public void setBackImageAlpha(int alpha){
		mBackImageAlpha = alpha;
	}

	public void setSelect(boolean select){
		// Does not invalidate; the new state shows on the next repaint.
		mSelected = select;
	}
	@Override
	public boolean isSelected() {
		return mSelected;
	}

	/**
	 * テキストの設定.
	 * @param text
	 */
	public void setBtnText(String text){
		// A null clears the text, so drawBtnText returns without drawing.
		if(text == null){
			mText = null;
		}
		else{
			mText = new String(text);
		}
	}

	/**
	 * 初期テキストカラーの設定.
	 * @param normal
	 * @param pushed
	 * @param disabled
	 */
	public void setBtnTextColor(int normal, int pushed, int disabled){
		mTextColor_normal = normal;
		mTextColor_pushed = pushed;
		mTextColor_disable = disabled;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		// Only these three actions change mPushed. MOVE does not, so a finger dragged off the
		// button keeps it drawn pushed until UP or CANCEL.
		switch(event.getAction()){
		case  MotionEvent.ACTION_DOWN: // 押された
			mPushed = true;
			invalidate();
			break;
		case  MotionEvent.ACTION_UP:  // 上げられた
			mPushed = false;
			invalidate();
			break;
		case  MotionEvent.ACTION_CANCEL:
			mPushed = false;
			invalidate();
			break;
		}

		if(mOnTouchListener != null){
			mOnTouchListener.onTouchEvent(event);
		}

		// The result comes from View.onTouchEvent, which handles clicks and focus; the listener
		// cannot stop it.
		return super.onTouchEvent(event);
	}

	@Override
	protected void onDraw(Canvas canvas){

		Paint paint = new Paint();

		// The background is drawn first and the text over it; an unknown mType draws nothing.
		switch(mType){
		case DRAWBTN_TYPE_NORMAL:

			drawbackImage(canvas, paint);
			drawBtnText(canvas, paint);

			break;
		case DRAWBTN_TYPE_IMAGE_TEXT:

			drawbackImage(canvas, paint);
			drawBtnText(canvas, paint);

			break;

		case DRAWBTN_TYPE_DRAW_COLOR:
			drawbackColor(canvas, paint);
			drawBtnText(canvas, paint);

			break;

		case DRAWBTN_TYPE_IMAGE2_TEXT:

			drawbackImage2(canvas, paint);
			drawBtnText(canvas, paint);

			break;

		default:
			break;
		}
	}

	/**
	 * 背景画像の描画.
	 * @param canvas
	 * @param paint
	 */
	private void drawbackImage(Canvas canvas, Paint paint){

		if(mBackImageList == null) return;

		boolean eb = isEnabled();

		// Disabled wins over pushed: index 2 when disabled, otherwise 1 when pushed, otherwise 0.
		int select;
		if(! eb) select = 2;
		else {
			if(! mPushed) select = 0;
			else select = 1;
		}

		Bitmap img = mBackImageList.get(select);
		if(img == null) img = mBackImageList.get(0);

		if(img != null){
			int cw = this.getWidth();
			int ch = this.getHeight();

			int nw = img.getWidth();
			int hh = img.getHeight();

			paint.setAlpha(mBackImageAlpha);
			// Stretches the whole bitmap to the view's size without keeping its aspect ratio.
			// Later, paint.setColor in drawBtnText replaces this alpha, so the text is not faded.
			canvas.drawBitmap(	img,
					new Rect(0, 0, nw, hh),
					new RectF(0, 0, cw, ch) , paint );

		}

	}

	/**
	 * 別の背景画像の描画
	 * @param canvas
	 * @param paint
	 */
	private void drawbackImage2(Canvas canvas, Paint paint){

		if(mBackImageList == null) return;

		boolean eb = isEnabled();

		// Same order as drawbackImage with one more step: enabled, not pushed and selected uses
		// index 3. Pushed takes priority over selected.
		int select;
		if(! eb) select = 2;
		else {
			if(! mPushed) {
				if ( isSelected() ) {
					select = 3;
				}
				else {
					select = 0;
				}
			}
			else select = 1;
		}

		Bitmap img = mBackImageList.get(select);
		if(img == null) img = mBackImageList.get(0);

		if(img != null){
			int cw = this.getWidth();
			int ch = this.getHeight();

			int nw = img.getWidth();
			int hh = img.getHeight();

			paint.setAlpha(mBackImageAlpha);
			canvas.drawBitmap(	img,
					new Rect(0, 0, nw, hh),
					new RectF(0, 0, cw, ch) , paint );

		}

	}


	private void drawbackColor(Canvas canvas, Paint paint){

		int cw = this.getWidth();
		int ch = this.getHeight();

		// Normal colours are the default, and disabled overrides pushed. The push defaults swap
		// the normal light and shadow greys, giving a sunken look.
		int faceColor = mButtonColor_face_normal;
		int lightColor = mButtonColor_light_normal;
		int shadowColor = mButtonColor_shadow_normal;

		boolean en = isEnabled();

		if(! en){
			faceColor = mButtonColor_face_disable;
			lightColor = mButtonColor_light_disable;
			shadowColor = mButtonColor_shadow_disable;
		}
		else{
			if(mPushed){
				faceColor = mButtonColor_face_push;
				lightColor = mButtonColor_light_push;
				shadowColor = mButtonColor_shadow_push;
			}
		}

		RectF oval = new RectF(0, 0, cw, ch);

		float edge_width;

		// Integer division happens before the float store. A 100 px tall button gets a 5 px edge;
		// a 16 px one gets 0, which the next line raises to 1.
		edge_width = (ch/17);

		if(edge_width < 1) edge_width = 1;

		drawEdge(canvas, oval, edge_width,
				faceColor, lightColor, shadowColor);
	}

	private void drawBtnText(Canvas canvas, Paint paint){

		if(mText == null) return;
		int color = mTextColor_normal;

		int cw = this.getWidth();
		int ch = this.getHeight();

		// Text height follows view height. For example, 100 px high gives 40 px text and, when
		// pushed, a 4 px shift right and down.
		float textSize = ch * 0.4f;

		int offsetX;
		int offsetY;

		boolean en = isEnabled();

		offsetX = offsetY = 0;
		if(! en )
			color = mTextColor_disable;
		else{
			if(mPushed) {
				color = mTextColor_pushed;
				offsetX = (int)(textSize / 10);
				offsetY = offsetX;
			}
		}

		paint.setAntiAlias(true);
		paint.setColor(color);

		paint.setTextSize(textSize);

		paint.setTextAlign(Paint.Align.CENTER);
		float ascent = paint.ascent();
		float descent = paint.descent();
		// The baseline is placed so the ascent-to-descent box is centred on ch/2. Ascent is
		// negative, so with ascent -37 and descent 10 in a 100 px view the baseline is 50 + 23.5 -
		// 10 = 63.5.
		canvas.drawText(mText, offsetX + cw/2, offsetY + ch/2 + (descent - ascent)/2 - descent,
				paint);
	}

	/**
	 * ボタンが押されているかどうかを返す
	 * @return
	 */
	public boolean isPushed(){
		return mPushed;
	}

	/**
	 * ボタン縁取りの描画
	 *
	 * @param canvas
	 * @param oval_rect
	 * @param edge
	 * @param face_face_color
	 * @param side_light_color
	 * @param side_shadow_color
	 */
	private void drawEdge(Canvas canvas, RectF oval_rect, float edge,
			int face_face_color, int side_light_color, int side_shadow_color) {

		if( canvas == null || oval_rect == null) return;

		Paint			paint = new Paint();

		// The face fills the whole rect first, and the edge strips are drawn over it.
		paint.setColor( face_face_color );
		canvas.drawRect(	oval_rect, paint );

		if ( edge > 0 ) {
			// 光源からの陰影を付加する
			RectF rect = new RectF();

			paint.setColor( side_light_color );
			rect.left = oval_rect.left;
			rect.top = oval_rect.top;
			rect.right = oval_rect.left + edge;
			rect.bottom = oval_rect.bottom;
			canvas.drawRect( rect, paint );
			rect.left = oval_rect.left;
			rect.top = oval_rect.top;
			rect.right = oval_rect.right;
			rect.bottom = oval_rect.top + edge;
			canvas.drawRect( rect, paint );

			// Shadow strips are drawn after the light ones, so they cover the light at the
			// top-right and bottom-left corners.
			paint.setColor( side_shadow_color );
			rect.left = oval_rect.left;
			rect.top = oval_rect.bottom - edge;
			rect.right = oval_rect.right;
			rect.bottom = oval_rect.bottom;
			canvas.drawRect( rect, paint );
			rect.left = oval_rect.right - edge;
			rect.top = oval_rect.top;
			rect.right = oval_rect.right;
			rect.bottom = oval_rect.bottom;
			canvas.drawRect( rect, paint );
		}
	}
}
