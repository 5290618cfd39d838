/*
 * Draws the light meter's normal skin and turns touches on it into settings changes and menu
 * commands. Drawing places every control with getRect, which maps each control type to a rectangle
 * scaled from the view width. onDrawGrp refreshes the displayed values, paints the background,
 * then walks the control list and hands each type to a draw helper. The helpers read
 * mDrawTextInfo, mDrawValueInfo and the light meter settings. onTouchEvent tracks one press in the
 * shared touch info from down to up and acts only when the release lands on the control that was
 * pressed. The scratch rectangles and path are shared by all helpers, so each helper sets them
 * before use.
 */
package jp.gr.java_conf.appdev.main;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.view.MotionEvent;

import jp.gr.java_conf.appdev.common.AppStatics;
import jp.gr.java_conf.appdev.common.CamParamCalc;
import jp.gr.java_conf.appdev.common.Funcs;
import jp.gr.java_conf.appdev.common.LightMeterMgr;
import jp.gr.java_conf.appdev.tools.DrawDigitalNumber;
import jp.gr.java_conf.appdev.tools.ToolDbg;
import jp.gr.java_conf.appdev.tools.ToolDraw;
import jp.gr.java_conf.appdev.tools.Tools;

/**
 * Skin registered as SKINTYPE_NORMAL. Colors are fixed constants, while every size is computed
 * from the view dimensions in getRect and the draw helpers.
 */
public class Skin_Normal extends SkinBase
{
  //とりあえずサイズに依存しない値として定数定義する
  public static final int COLOR_BACK               = Color.rgb(37,37,37);
  private static final int COLOR_INDICATOR         = Color.rgb(137,137,100);
  private static final int COLOR_BTNTEXT           = Color.rgb(83,83,83);
  private static final int COLOR_BTNTEXT_DISABLE   = Color.rgb(47,47,47);
  private static final int COLOR_BTN_PUSHED        = Color.rgb(17,17,17);
  private static final int COLOR_IND_TEXT          = Color.rgb(27,27,17);
  /**
   * Translucent color for unlit digit segments, passed as the off color to DrawDigitalNumber.
   */
  private static final int COLOR_IND_TEXT_OFF      = Color.argb(87,110,110,87);
  private static final int COLOR_IND_LIGHTDATA     = Color.rgb(90,90,67);
  /**
   * Lamp colors: ON marks the selected output parameter in the selector and an active sensor
   * capture on the measure button, and OFF marks the rest.
   */
  private static final int COLOR_IND_ON            = Color.rgb(23,57,117);
  private static final int COLOR_IND_OFF           = Color.rgb(30,30,30);

  /**
   * Scratch rectangles reused on every frame. mRectF1 holds the current control's rect in
   * onDrawGrp, and helpers fill mRectF2 and mRectF5 themselves.
   */
  private RectF             mRectF1 = new RectF();           //テンポラリ
  private RectF             mRectF2 = new RectF();           //テンポラリ
  private RectF             mRectF3 = new RectF();           //テンポラリ
  private RectF             mRectF5 = new RectF();           //テンポラリ
  /**
   * Scratch path for the shutter-time pointer triangle in drawFSSGraph.
   */
  private Path              mPathTmp1 = new Path();
  /**
   * One digit renderer shared by the parameter cells and the EV and lux rows.
   */
  private DrawDigitalNumber mDrawDigitalNumber = null;
  private Typeface          mTypeface_bold = Typeface.create(Typeface.DEFAULT,Typeface.BOLD);

  public Skin_Normal(AppData appData)
  {
    super(appData,AppStatics.SKINTYPE_NORMAL);

    mDrawDigitalNumber = new DrawDigitalNumber();
    mDrawDigitalNumber.setGainW_Text(0.137f);
  }

  /**
   * The lifecycle hooks only log and defer to SkinBase.
   */
  @Override
  public void onPause() {
    ToolDbg.logout("Skin_Normal.onPause");
    super.onPause();

  }

  @Override
  public void onResume() {
    ToolDbg.logout("Skin_Normal.onResume");
    super.onResume();
  }

  @Override
  public void release() {
    ToolDbg.logout("Skin_Normal.release");

    super.release();
  }

  /**
   * Handles one press at a time, with its state kept in getTouchInfo(). A new ACTION_DOWN is
   * ignored while a press is active, and every event is consumed by returning true.
   */
  @Override
  public boolean onTouchEvent(MotionEvent ev) {
    float x = ev.getX();
    float y = ev.getY();

    switch (ev.getAction()) {
      case MotionEvent.ACTION_DOWN:
        if (!getTouchInfo().mTouched)
        {
          getTouchInfo().mTouched = true;

          getTouchInfo().mX0 = x;
          getTouchInfo().mY0 = y;
          getTouchInfo().mX = x;
          getTouchInfo().mY = y;

          // The hit control type is kept so that ACTION_UP can compare against it, and the draw
          // helpers read it to show the pressed look.
          getTouchInfo().mHitTest = hittest(x,y);

          // A parameter button for the parameter that is already the output is inert. Clearing the
          // hit to 0 means neither the pressed look nor a menu action follows, which matches the
          // greyed text that drawButton gives that button.
          switch(getTouchInfo().mHitTest)
          {
            case CTRLTYPE_BUTTON_F:
            case CTRLTYPE_BUTTON_SS:
            case CTRLTYPE_BUTTON_ISO:
              int op = ctrltype2paramtype(getTouchInfo().mHitTest);
              if (getAppData().getLightMeterMgr().getSettings().mOutputParamType == op)
              {
                //すでに選択されている場合は無視
                getTouchInfo().mHitTest = 0;
              }
              break;
          }

        }
        break;
      // Dragging is not tracked; only the down and up positions count.
      case MotionEvent.ACTION_MOVE:
        break;

      // Cancel and outside clear the press without acting.
      case MotionEvent.ACTION_CANCEL:
      case MotionEvent.ACTION_OUTSIDE:
        if (getTouchInfo().mTouched)
        {
          //キャンセル
          getTouchInfo().reset();
        }
        break;

      case MotionEvent.ACTION_UP:
        if (getTouchInfo().mTouched)
        {
          //同じ領域でのUpの場合のみ有効とする。
          if (getTouchInfo().mHitTest == hittest(x,y))
          {
            // Example: pressing the F button and releasing over the SS button gives two different
            // hit types, so nothing runs and the press is just reset.
            switch(getTouchInfo().mHitTest)
            {
              case CTRLTYPE_BUTTON_F:
                getAppData().onOptionsItemSelected(AppData.ID_MENU_SET_FVALUE);
                break;

              case CTRLTYPE_BUTTON_SS:
                getAppData().onOptionsItemSelected(AppData.ID_MENU_SET_TVALUE);
                break;

              case CTRLTYPE_BUTTON_ISO:
                getAppData().onOptionsItemSelected(AppData.ID_MENU_SET_ISO);
                break;

              // Selecting a radio segment makes that parameter the output. ctrltype2paramtype
              // returns -1 only for types it does not map, and the guard keeps such a value from
              // being stored.
              case CTRLTYPE_SELECT_F:
              case CTRLTYPE_SELECT_SS:
              case CTRLTYPE_SELECT_ISO:
                int paramType = ctrltype2paramtype(getTouchInfo().mHitTest);
                if (paramType >= 0) {
                  // The output type is stored first. The setter call that follows is handed the
                  // input type the settings already hold, so it runs after the new output type is
                  // in place.
                  getAppData().getLightMeterMgr().getSettings().mOutputParamType
                      = paramType;

                  //計算パラメータは入力値と同じにする
                  getAppData().getLightMeterMgr().getSettings().setCurrentInputParamType(
                      getAppData().getLightMeterMgr().getSettings().mCurrentInputParamType
                  );
                }
                break;

              // The measure button opens the action for the current light source: sensor capture,
              // lux entry or EV entry. Any other mUseLightValue does nothing.
              case CTRLTYPE_BUTTON_MEASURE:
                int useLightValue = getAppData().getLightMeterMgr().getSettings().mUseLightValue;
                switch(useLightValue)
                {
                  case LightMeterMgr.Settings.USE_LIGHT_VALUE_SENSOR:
                    getAppData().onOptionsItemSelected(AppData.ID_MENU_START_SENSOR);
                    break;
                  case LightMeterMgr.Settings.USE_LIGHT_VALUE_INPUTED_LUX:
                    getAppData().onOptionsItemSelected(AppData.ID_MENU_INPUT_LUX);
                    break;
                  case LightMeterMgr.Settings.USE_LIGHT_VALUE_INPUTED_EV:
                    getAppData().onOptionsItemSelected(AppData.ID_MENU_INPUT_EV);
                    break;
                }
                break;

            }
          }
          // The press ends on every ACTION_UP, whether or not it triggered an action.
          getTouchInfo().reset();

        }
        break;

    }
    return true;

  }

  /**
   * Values are refreshed before anything is painted, so the helpers read this frame's values.
   * Controls are drawn in the order of mCtrlTypeLisst, so later entries paint over earlier ones
   * where they overlap.
   */
  @Override
  public void onDrawGrp(Canvas canvas, int w, int h) {
    super.onDrawGrp(canvas,w,h);

    Paint paint = mPaint;
    paint.reset();

    //値を最新に更新
    updateValue();

    // ＢＧを塗りつぶす
    paint.setColor(COLOR_BACK);
    canvas.drawRect(0, 0,w, h, paint);

    for(int i=0;i<mCtrlTypeLisst.length;i++)
    {
      // Types that getRect does not lay out return false and are skipped. mRectF1 is refilled for
      // each type, so helpers that alter it affect only their own control.
      if (getRect(mCtrlTypeLisst[i], mRectF1))
      {
        paint.reset();

        switch (mCtrlTypeLisst[i]) {
          case CTRLTYPE_BUTTON_F:
          case CTRLTYPE_BUTTON_SS:
          case CTRLTYPE_BUTTON_ISO:
          case CTRLTYPE_BUTTON_MEASURE:
            drawButton(canvas,mRectF1, mCtrlTypeLisst[i],paint);
            break;
          // The three select types have no case here; they are drawn together as segments of the
          // group.
          case CTRLTYPE_SELECT_GROUP:
            drawRadioGroup(canvas,mRectF1,paint);
            break;
          case CTRLTYPE_INDICATOR:
            ToolDraw.drawMizoRect(canvas,paint,mRectF1,COLOR_BACK,3);
            break;
          case CTRLTYPE_IND_CLIENT:
          {
            paint.setColor(COLOR_INDICATOR);
            canvas.drawRect(mRectF1,paint);
            // Edge width is 1% of the client height, truncated to whole pixels. Example: a 350 px
            // tall client gives 3.5, which becomes 3; below 100 px it becomes 0.
            float width =  mRectF1.height() * 0.01f;
            ToolDraw.drawEdgeRect(canvas,paint,mRectF1,1, COLOR_INDICATOR,(int)width);
            break;
          }
          // The combined parameter strip has a rect but nothing drawn for it; its three cells are
          // drawn separately.
          case CTRLTYPE_IND_ISOFSS:
            break;
          case CTRLTYPE_IND_ISO:
          case CTRLTYPE_IND_F:
          case CTRLTYPE_IND_SS:
            drawIndParam(canvas,mRectF1,mCtrlTypeLisst[i],paint);
            break;
          case CTRLTYPE_IND_FSSGRAPH:
            drawFSSGraph(canvas,mRectF1,paint);
            break;
          case CTRLTYPE_IND_EV:
          case CTRLTYPE_IND_LUX:
            drawEVLuxText(canvas,mRectF1,mCtrlTypeLisst[i],paint);
            break;
          case CTRLTYPE_IND_EVGRAPH:
            drawEVGraph(canvas,mRectF1,paint);
            break;

        }

      }
    }
  }

  /**
   * Draws the ISO, F and T selector as one recessed pill split into three segments. The seams
   * between segments sit halfway across the gaps between the parameter buttons below, so each
   * segment lines up with its button. Each segment shows its pressed look from the touch state and
   * a dot that is lit when its parameter is the output.
   */
  private void drawRadioGroup(Canvas canvas, RectF r0,Paint paint) {
    paint.reset();
    paint.setAntiAlias(true);
    paint.setTextAlign(Paint.Align.LEFT);
    boolean flag_t = false;
    boolean flag_f = false;
    boolean flag_iso = false;

    float edgeW = 3f;
    // The corner radius is a fifth of the group height.
    float radii = r0.height() / 5f;

    mRectF2.set(r0);
    // The full-width base groove is drawn first, and the segments are painted over it.
    ToolDraw.drawMizoRoundRect(canvas,paint,mRectF2,COLOR_BACK,COLOR_BTN_PUSHED,edgeW,radii,false);

    //ISO
    if (getTouchInfo().mTouched && getTouchInfo().mHitTest == CTRLTYPE_SELECT_ISO){
      flag_iso = true;
    }
    // The ISO segment runs from the left end of the group to the midpoint between the ISO button's
    // right edge and the F button's left edge.
    getRect(CTRLTYPE_BUTTON_ISO, mRectF2);
    float right = mRectF2.right;
    getRect(CTRLTYPE_BUTTON_F, mRectF2);
    float left = mRectF2.left;
    mRectF2.set(r0);
    mRectF2.right = (right + left) / 2f;
    canvas.save();
    canvas.clipRect(mRectF2);
    // Widening the rect past the clip by two radii pushes its right-hand rounded corners out of
    // view, so the segment shows a straight seam on that side.
    mRectF2.right += radii * 2f;
    ToolDraw.drawMizoRoundRect(canvas,paint,mRectF2,COLOR_BACK,COLOR_BTN_PUSHED,edgeW,radii,flag_iso);
    canvas.restore();
    left = mRectF2.left + mRectF2.height() * 0.3f;
    float top = mRectF2.top + mRectF2.height() * 0.3f;
    float cr = mRectF2.height() * 0.1f;
    if (flag_iso)
    {
      //押下中はマークをずらす
      float shift = cr * 0.7f;
      left += shift;
      top += shift;
    }

    // flag_iso is reused here: from this point it means ISO is the output parameter, no longer
    // that ISO is pressed.
    flag_iso = (getAppData().getLightMeterMgr().getSettings().mOutputParamType == LightMeterMgr.Settings.PARAMTYPE_ISO);
    paint.setStyle(Paint.Style.FILL);
    paint.setColor(flag_iso ? COLOR_IND_ON : COLOR_IND_OFF);
    canvas.drawCircle(left,top,cr,paint);

    //T
    if (getTouchInfo().mTouched && getTouchInfo().mHitTest == CTRLTYPE_SELECT_SS){
      flag_t = true;
    }
    getRect(CTRLTYPE_BUTTON_F, mRectF2);
    right = mRectF2.right;
    getRect(CTRLTYPE_BUTTON_SS, mRectF2);
    left = mRectF2.left;
    mRectF2.set(r0);
    // The T segment mirrors ISO. It starts at the midpoint between the F and SS buttons and is
    // widened leftward, so its left corners fall outside the clip.
    mRectF2.left = (right + left) / 2f;
    canvas.save();
    canvas.clipRect(mRectF2);
    mRectF2.left -= radii * 2f;
    ToolDraw.drawMizoRoundRect(canvas,paint,mRectF2,COLOR_BACK,COLOR_BTN_PUSHED,edgeW,radii,flag_t);
    canvas.restore();
    // Adding radii * 2 back places the dot 0.3 of the height from the visible seam, the same inset
    // the ISO dot has from the group edge.
    left = mRectF2.left + mRectF2.height() * 0.3f + radii * 2f;
    top = mRectF2.top + mRectF2.height() * 0.3f;
    cr = mRectF2.height() * 0.1f;
    if (flag_t)
    {
      float shift = cr * 0.7f;
      left += shift;
      top += shift;
    }

    flag_t = (getAppData().getLightMeterMgr().getSettings().mOutputParamType == LightMeterMgr.Settings.PARAMTYPE_T);
    paint.setStyle(Paint.Style.FILL);
    paint.setColor(flag_t ? COLOR_IND_ON : COLOR_IND_OFF);
    canvas.drawCircle(left,top,cr,paint);

    //F
    if (getTouchInfo().mTouched && getTouchInfo().mHitTest == CTRLTYPE_SELECT_F){
      flag_f = true;
    }
    getRect(CTRLTYPE_BUTTON_ISO, mRectF2);
    right = mRectF2.right;
    getRect(CTRLTYPE_BUTTON_F, mRectF2);
    left = mRectF2.left;
    // The F segment spans from the ISO/F seam to the F/T seam. It is a plain rectangle because
    // neither of its sides is rounded.
    float mid1 = (right + left) / 2f;
    getRect(CTRLTYPE_BUTTON_F, mRectF2);
    right = mRectF2.right;
    getRect(CTRLTYPE_BUTTON_SS, mRectF2);
    left = mRectF2.left;
    float mid2 = (right + left) / 2f;
    mRectF2.set(r0);
    mRectF2.left = mid1;
    mRectF2.right = mid2;

    paint.setStyle(Paint.Style.FILL);
    paint.setColor(flag_f ? COLOR_BTN_PUSHED : COLOR_BACK);
    canvas.drawRect(mRectF2, paint);
    left = mRectF2.left + mRectF2.height() * 0.3f;
    top = mRectF2.top + mRectF2.height() * 0.3f;
    cr = mRectF2.height() * 0.1f;
    if (flag_f)
    {
      float shift = cr * 0.7f;
      left += shift;
      top += shift;
    }

    boolean selected_f = (getAppData().getLightMeterMgr().getSettings().mOutputParamType == LightMeterMgr.Settings.PARAMTYPE_F);
    paint.setStyle(Paint.Style.FILL);
    paint.setColor(selected_f ? COLOR_IND_ON : COLOR_IND_OFF);
    canvas.drawCircle(left,top,cr,paint);

    // Only the unpressed F segment gets its two edge lines, the second shifted 3 px right and
    // down. When it is pressed, the darker fill alone shows the state.
    if (!flag_f)
    {
      int col1 = ToolDraw.makeEdgeColor(1, COLOR_BACK, flag_f);
      int col2 = ToolDraw.makeEdgeColor(2, COLOR_BACK, flag_f);
      paint.setStrokeWidth(1.5f);
      paint.setStyle(Paint.Style.STROKE);
      paint.setColor(col1);
      canvas.drawRect(mRectF2,paint);
      mRectF2.left += 3f;
      mRectF2.right += 3f;
      mRectF2.top += 3f;
      mRectF2.bottom += 3f;
      paint.setColor(col2);
      canvas.drawRect(mRectF2,paint);
    }
  }

  /**
   * Draws a recessed rounded button with a centred label. When pressed, the label shifts down and
   * right by a fifth of the font size.
   */
  private void drawButton(Canvas canvas, RectF r0,int ctrlType, Paint paint) {
    paint.reset();
    paint.setAntiAlias(true);


    float edgeW = 3f;
    float radii = r0.height() / 5f;

    // Example: a 90 px tall button gets a font of about 43 px and a press shift of 0.2 × 43 ≈ 8.6
    // px.
    float fontSize = r0.height() * 0.47778f;

    boolean flag_pushed = getTouchInfo().mTouched && getTouchInfo().mHitTest == ctrlType;
    int paramType = ctrltype2paramtype(ctrlType);
    // A button whose parameter is the current output is shown greyed and never pressed, the same
    // case onTouchEvent ignores.
    boolean useParam= (getAppData().getLightMeterMgr().getSettings().mOutputParamType == paramType);
    int color_text;
    if (useParam){
      //利用されているパラメータの場合は色をOFFにする
      color_text = COLOR_BTNTEXT_DISABLE;
      flag_pushed = false;
    }
    else
    {
      color_text = COLOR_BTNTEXT;
    }

    ToolDraw.drawMizoRoundRect(canvas,paint,r0,COLOR_BACK,COLOR_BTN_PUSHED,edgeW,radii,flag_pushed);

    paint.setColor(color_text);
    paint.setStyle(Paint.Style.FILL);
    paint.setTextAlign(Paint.Align.CENTER);
    paint.setTextSize(fontSize);
    paint.setTypeface(Typeface.DEFAULT_BOLD);
    float xx = (r0.left + r0.right) / 2f + (flag_pushed ? fontSize * 0.2f : 0);
    // Subtracting the mean of ascent (which is negative) and descent puts the text's visual middle
    // on the rect's middle rather than its baseline.
    float yy = (r0.top + r0.bottom) / 2f - (((paint.ascent() + paint.descent()) / 2)) + (flag_pushed ? fontSize * 0.2f : 0);
    String s = "";
    switch(ctrlType){
      case CTRLTYPE_BUTTON_F:
        s = mDrawTextInfo.mFValue;
        break;
      case CTRLTYPE_BUTTON_SS:
        s = mDrawTextInfo.mTValue;
        break;
      case CTRLTYPE_BUTTON_ISO:
        s = mDrawTextInfo.mISO;
        break;
      case CTRLTYPE_BUTTON_MEASURE:
        s = mDrawTextInfo.mMeasure;
        break;

    }
    canvas.drawText(s,xx,yy,paint);

    //計測ボタンには計測中を示すマークを描く
    if (ctrlType == CTRLTYPE_BUTTON_MEASURE) {
      // The lamp stays lit for the whole capture. The pulse value is only tested for being
      // non-negative here, unlike the fading dot in drawEVGraph.
      int offColor = COLOR_IND_OFF;

      if (getMeasuringMarkRate() >= 0d){
        offColor = COLOR_IND_ON;
      }
      float cr = r0.height() * 0.1777f;
      float left = r0.left + r0.height() * 0.3f;
      float top = (r0.top + r0.bottom) / 2f - 1.5f;
      if (flag_pushed) {
        float shift = cr * 0.3f;
        left += shift;
        top += shift;
      }
      paint.setStyle(Paint.Style.FILL);
      paint.setColor(Color.rgb(57,57,58));
      canvas.drawCircle(left, top, cr, paint);
      paint.setColor(offColor);
      // The inner disc is 3 px smaller than the dark outer disc, which leaves a ring around the
      // lamp.
      canvas.drawCircle(left, top, cr-3f, paint);
    }

  }

  /**
   * Draws one cell of the ISO, F and T strip: title at the top, digit readout in the middle and a
   * caption box at the bottom. It adds an ERR badge when the value carries an error flag, and a
   * corner dot when this parameter is the current input.
   */
  private void drawIndParam(Canvas canvas, RectF r0,int type, Paint paint) {
    paint.reset();
    paint.setAntiAlias(true);
    int colorText = COLOR_IND_TEXT;
    paint.setColor(colorText);
    paint.setStrokeWidth(1);
    paint.setStyle(Paint.Style.STROKE);
    paint.setTextAlign(Paint.Align.LEFT);

    // Vertical budget as a share of the cell height: title band 30%, digits from about 36.8% to
    // 60.1%, caption box from 71.2% to 97%.
    float topMargin = r0.height() * 0.1f;
    float recth = r0.height() * 0.3f;

    String title = "";
    String value = "";
    boolean errFlag = false;
    int paramType = -1; //0=F, 1=T, 2=ISO
    //上部の線を書く
    switch (type)
    {
      // ISO and F draw a right edge as well as the top one, which leaves separators between the
      // three cells. SS, the last cell, only gets the top edge.
      case CTRLTYPE_IND_ISO:
        canvas.drawLine(r0.left,r0.top,r0.right,r0.top,paint);
        canvas.drawLine(r0.right,r0.top,r0.right,r0.bottom,paint);

        title = mDrawTextInfo.mISO;
        value = mDrawValueInfo.iso_text;
        errFlag = mDrawValueInfo.iso_error;
        paramType = LightMeterMgr.Settings.PARAMTYPE_ISO;
        break;

      case CTRLTYPE_IND_F:
        canvas.drawLine(r0.left,r0.top,r0.right,r0.top,paint);
        canvas.drawLine(r0.right,r0.top,r0.right,r0.bottom,paint);

        title = mDrawTextInfo.mFValue;
        value = mDrawValueInfo.f_text;
        errFlag =  mDrawValueInfo.f_error;
        paramType = LightMeterMgr.Settings.PARAMTYPE_F;
        break;

      case CTRLTYPE_IND_SS:
        canvas.drawLine(r0.left,r0.top,r0.right,r0.top,paint);

        title = mDrawTextInfo.mTValue;
        value = mDrawValueInfo.t_text;
        errFlag =  mDrawValueInfo.t_error;
        paramType = LightMeterMgr.Settings.PARAMTYPE_T;
        break;

    }
    // selected is true for the cell of the output parameter. That cell shows the result caption,
    // and the other cells show the inputted caption.
    final boolean selected = getAppData().getLightMeterMgr().getSettings().mOutputParamType == paramType;

    //---> タイトルを書く
    float fontSize = recth * 0.7f;
    float leftMargin = fontSize * 0.5f;
    paint.setTextSize(fontSize);
    paint.setStyle(Paint.Style.FILL);
    paint.setTypeface(mTypeface_bold);
    float yy = topMargin + fontSize / 2f;
    canvas.drawText(title,r0.left + leftMargin,r0.top + yy,paint);

    // ---> 数字を書く
    mRectF2.set(r0);
    mRectF2.left = r0.left + leftMargin * 0.1f;
    mRectF2.right = r0.right - leftMargin * 0.1f;
    mRectF2.top = r0.top + r0.height() * 0.36777f;
    mRectF2.bottom = r0.bottom - r0.height() * 0.3987778f;
    mDrawDigitalNumber.drawDigitalNumber(canvas,paint,value,mRectF2,DrawDigitalNumber.ALIGN_CENTER,colorText,COLOR_IND_TEXT_OFF);

    // --->下のテキスト（計算結果、入力値)を書く
    mRectF2.set(r0);
    mRectF2.left = r0.left + leftMargin * 0.5f;
    mRectF2.right = r0.right - leftMargin * 0.5f;
    mRectF2.top = r0.bottom - r0.height() * 0.28777f;
    mRectF2.bottom = r0.bottom - r0.height() * 0.03f;
    float r = mRectF2.height() * 0.2f;

    String st = "";
    // The output cell's caption box is filled and its text is drawn in the indicator background
    // color, which gives an inverted label. Other cells get an outlined box with text in the text
    // color.
    if (selected) {
      paint.setStyle(Paint.Style.FILL);
      st = mDrawTextInfo.mResult;
    }else{
      paint.setStyle(Paint.Style.STROKE);
      st = mDrawTextInfo.mInputted;
    }
    paint.setColor(colorText);
    paint.setTextSize(mRectF2.height() * 0.7f);
    paint.setTextAlign(Paint.Align.CENTER);
    canvas.drawRoundRect(mRectF2,r,r,paint);
    paint.setStyle(Paint.Style.FILL);
    if (selected) {
      paint.setColor(COLOR_INDICATOR);
    }else{
      paint.setColor(colorText);
    }
    canvas.drawText(st,(mRectF2.left + mRectF2.right)/2,(mRectF2.top + mRectF2.bottom)/2 - ((paint.ascent() + paint.descent())/2),paint);

    // ---> ERRを表示する

    if (errFlag) {
      paint.setTextAlign(Paint.Align.CENTER);
      paint.setColor(colorText);
      paint.setTextSize(fontSize);
      paint.setStyle(Paint.Style.FILL);
      paint.setTypeface(mTypeface_bold);
      // ey is the visual middle of the title line. The badge is centred on it and extends one
      // leftMargin above and below.
      float ey = r0.top + yy + ((paint.ascent() + paint.descent()) / 2);
      mRectF2.set(r0);
      mRectF2.left = r0.right - r0.width() * 0.38777f;
      mRectF2.right = r0.right - leftMargin * 0.3f;
      mRectF2.top = ey - leftMargin;
      mRectF2.bottom =  ey + leftMargin;
      canvas.drawRect(mRectF2,paint);
      paint.setColor(COLOR_INDICATOR);
      canvas.drawText("ERR",(mRectF2.left + mRectF2.right)/2,r0.top + yy,paint);
    }


    //---> パラメータが入力値そのものである場合はマークを書き込む
    if (getAppData().getLightMeterMgr().getSettings().mCurrentInputParamType == paramType)
    {
      paint.reset();
      paint.setStyle(Paint.Style.FILL);
      paint.setColor(colorText);
      // The dot radius is 3% of the cell height but never below 1 px, so it stays visible on small
      // cells.
      float r2 = r0.height() * 0.03f;
      if (r2 < 1)
      {
        r2 = 1;
      }
      canvas.drawCircle(r0.left + r2*2,r0.top + r2*2,r2,paint);
    }
  }

  /**
   * Returns -1 when the sensor is not capturing. Otherwise it returns a triangle wave over each
   * wall-clock second, rising from 0 to 1 at 500 ms and then falling back toward 0. Example: 250
   * ms gives 0.5, 500 ms gives 1.0, and 750 ms gives 0.5.
   */
  private double getMeasuringMarkRate(){
    double alpha = -1d;
    if (getAppData().getLightMeterMgr().getSettings().mCapturingSensor) {

      long ms = System.currentTimeMillis() % 1000;
      if (ms < 500) {
        alpha = (double) ms / 500;
      } else {
        alpha = (double) (ms - 500) / 500;
        alpha = 1.0d - alpha;
      }
    }
    return alpha;
  }

  /**
   * Draws an arc gauge for EV 0 to 20, clipped to the rect. The pivot sits below the rect, so only
   * the upper part of the dial shows.
   */
  private void drawEVGraph(Canvas canvas, RectF r0, Paint paint) {
    paint.reset();
    paint.setAntiAlias(true);

    paint.setColor(COLOR_IND_LIGHTDATA);

    canvas.save();
    canvas.clipRect(r0);

    double ev  = mDrawValueInfo.ev;

    //ひじょーに特殊なEVグラフ

    float cx = (r0.left + r0.right) / 2f;
    // The pivot is half the rect height below its bottom edge. The radius is 77.7% of the
    // pivot-to-top distance; ticks run from r2 to r1 and labels sit at r3, just outside the ticks.
    float by = r0.bottom + r0.height() * 0.5f;
    float r = (by - r0.top) * 0.777f;
    float r1 =  r * 1.1f;
    float r2 =  r * 0.677f;
    float fs = r0.height() * 0.08777f;
    float r3 =  r1 + fs + paint.ascent();


    // The 20 EV steps spread over 66 degrees starting at 57, so each EV is 3.3 degrees and EV 10
    // lands at 90, straight up. Because x is cx minus r·cos, low EV values are on the left.
    float akake = 66;//目盛りの範囲（角度）

    paint.setAntiAlias(true);
    paint.setStyle(Paint.Style.FILL);
    paint.setTypeface(Typeface.DEFAULT_BOLD);
    paint.setTextAlign(Paint.Align.CENTER);
    paint.setTextSize(fs);
    paint.setStrokeWidth(1f);

    //目盛りの座標
    float xx = 0;
    float yy = 0;
    // Runs i from 0 to 20 inclusive, which gives 21 ticks. Every fifth tick gets a number and a
    // full-length 2 px line; the others are shortened by fs/3 at both ends.
    for(int i = 0;;)
    {
      float angle = 57 + i * akake / 20f;


      paint.setStrokeWidth(1f);

      float w=0;

      //数値を表示する
      if ( (i % 5) == 0)
      {
        double t =(Math.toRadians(angle));
        xx = (float)(cx - r3 * Math.cos(t));
        yy = (float)(by - r3 * Math.sin(t));
        String ss = String.valueOf(i);
        paint.setColor(COLOR_IND_TEXT);
        canvas.save();
        // Rotating by angle - 90 about the label point turns each number to follow the arc.
        canvas.rotate(angle-90,xx,yy);
        canvas.drawText(ss,xx,yy,paint);
        canvas.restore();
        w = 0;

      }else{
        w = fs / 3;
      }

      paint.setStrokeWidth(w==0 ? 2f : 1);

      xx = (float)(cx - (r2 + w) * Math.cos(Math.toRadians(angle)));
      yy = (float)(by - (r2 + w) * Math.sin(Math.toRadians(angle)));
      float x2 = (float)(cx - (r1 - w) * Math.cos(Math.toRadians(angle)));
      float y2 = (float)(by - (r1 - w) * Math.sin(Math.toRadians(angle)));
      paint.setColor(COLOR_IND_LIGHTDATA);
      canvas.drawLine(xx,yy,x2,y2,paint);

      i += 1;
      if (i > 20)
        break;
    }

    //テキスト
    float fs2 = fs * 1.5f;
    paint.setTextSize(fs2);
    paint.setColor(COLOR_IND_TEXT);
    canvas.drawText(this.mDrawTextInfo.mEV,cx,r0.bottom - fs2,paint);
    paint.setTextSize(fs);

    //針の表示
    if (-0.1 <= ev && ev < 20.1)
    {
      paint.setColor(COLOR_IND_TEXT);
      paint.setStrokeWidth(3f);
      // Example: EV 5 gives 57 + 5 × 3.3 = 73.5 degrees. The range test above allows 0.1 of slack
      // at both ends of the scale.
      double angle = 57 + (float)(ev * akake) / 20f;

      xx = (float)(cx - r * Math.cos(Math.toRadians(angle)));
      yy = (float)(by - r * Math.sin(Math.toRadians(angle)));
      canvas.drawLine(xx, yy, cx, by, paint);

    }

    //計測中マーク
    double mark = getMeasuringMarkRate();
    // While capturing, a dot in the top-left corner fades with the pulse value. Its alpha is mark
    // × 255, so 0.5 gives 127.
    if (mark >= 0d){
      paint.setStyle(Paint.Style.FILL);
      paint.setColor(COLOR_IND_TEXT);
      paint.setAlpha((int)(mark * 255));
      float r4 = r0.width() * 0.02f;
      canvas.drawCircle(r0.left + r4*2,r0.top + r4*2.777f,r4,paint);
    }

    canvas.restore();//cliprect

    paint.setStrokeWidth(1f);
    paint.setColor(COLOR_IND_TEXT);
    paint.setStyle(Paint.Style.STROKE);
    canvas.drawLine(r0.left,r0.bottom,r0.right,r0.bottom,paint);


  }

  /**
   * Draws the aperture and shutter ladder. F stops appear as ticks to the left of a vertical axis,
   * and the shutter times that pair with them at the current EV and ISO appear to its right. The
   * times are placed on a log2 scale, so each full stop is an equal step.
   */
  private void drawFSSGraph(Canvas canvas, RectF r0, Paint paint) {
    paint.reset();
    paint.setAntiAlias(true);

    paint.setColor(COLOR_IND_TEXT);
    paint.setStrokeWidth(1);
    paint.setStyle(Paint.Style.STROKE);
    paint.setTextAlign(Paint.Align.LEFT);

    //区切り線
    canvas.drawLine(r0.right,r0.top,r0.right,r0.bottom,paint);

    int iso  = mDrawValueInfo.iso_calcTF;
    double ev  = mDrawValueInfo.ev;

    double t  = mDrawValueInfo.t;

    float lux0  = mDrawValueInfo.lux2;
    // In flash mode the peak lux decides whether the T side is drawn.
    float lux = getAppData().getLightMeterMgr().getSettings().isFlashMode() ? mDrawValueInfo.luxMax : lux0;

    paint.setStyle(Paint.Style.FILL);
    paint.setStrokeWidth(3);
    float shugo = r0.left + r0.width() * 0.417f;
    canvas.drawLine(shugo,r0.top,shugo,r0.bottom,paint);

    float adjustY = -r0.height() * 0.05f;
    // This modifies r0, which is the caller's mRectF1. onDrawGrp refills it before the next
    // control is drawn.
    Funcs.incRect(r0,0,adjustY);

    paint.setStyle(Paint.Style.FILL);
    paint.setStrokeWidth(1);
    //f軸を書く
    int nf = CamParamCalc.getNumF(CamParamCalc.STEPTYPE_ONE);
    float fs = r0.width() / 8.77f;
    paint.setTextSize(fs);
    // The label width is measured once on a sample string and used as a fixed offset for every F
    // label.
    String swstr = "5.5 ";
    float zw = getStrWidth(paint,swstr);
    float hnuml = r0.right - r0.left;
    float hnum = 17f;
    // h is one of 17 horizontal units of the rect width. It sets the tick length and the label
    // spacing.
    float h = hnuml / hnum;//1メモリの横幅
    for(int i = 0; i<nf;i++)
    {
      // F ticks are evenly spaced from top to bottom. Index nf - i - 1 puts the last table entry
      // at the top.
      float yy = r0.top + i * (r0.bottom - r0.top) / (nf-1);
      canvas.drawLine(shugo - h,yy,shugo,yy,paint);

      double f = CamParamCalc.getF(nf - i - 1, CamParamCalc.STEPTYPE_ONE);
      String fstr = Tools.getValueStr(f);
      canvas.drawText(fstr,shugo - h - zw, yy + fs * 0.5f,paint);

    }

    //t軸を書く
    int nt = CamParamCalc.getNumT(CamParamCalc.STEPTYPE_ONE);
    double fmax = CamParamCalc.getF(nf-1,CamParamCalc.STEPTYPE_ONE);
    double fmin = CamParamCalc.getF(0,CamParamCalc.STEPTYPE_ONE);
    // tmin pairs with the largest F and tmax with the smallest. These two times set the top and
    // bottom of the T scale.
    double tmin = CamParamCalc.calcT(ev,fmax,iso);
    double tmax = CamParamCalc.calcT(ev,fmin,iso);

    //最初に応当するt
    int y0 = -1;
    // y0 is the first table index whose time is at or below tmin. It stays -1 when no entry
    // qualifies, and then no T axis is drawn.
    for(int i = 0; i<nt;i++)
    {
      if (tmin >= CamParamCalc.getT(i,CamParamCalc.STEPTYPE_ONE)){
        y0 = i;
        break;
      }
    }

    // Nothing is drawn on the T side without light, that is when lux is 0 or less.
    if (lux > 0 && y0 >= 0) {
      double yo0 = CamParamCalc.log(2, tmin);
      double yomax = CamParamCalc.log(2, tmax);
      //t実値の欄を書く----->
      if (!getAppData().getLightMeterMgr().mFlagEvAdjusting) {
        if (tmin >= t && t >= tmax) {
          paint.setStyle(Paint.Style.FILL);
          paint.setStrokeWidth(1);
          double yt = CamParamCalc.log(2, t);
          // Maps log2(t) linearly, so tmin lands at r0.top and tmax at r0.bottom. A time twice as
          // long sits one stop higher.
          float yy = r0.top + (float) (((r0.bottom - r0.top) * (yt - yo0)) / (yomax - yo0));
          // The pointer triangle sits three units to the left of the F labels, pointing right at
          // height yy.
          float xx0 = shugo - zw - h * 3;
          float xx1 = xx0 + h;
          mPathTmp1.reset();
          mPathTmp1.moveTo(xx1, yy);
          mPathTmp1.lineTo(xx0,yy+h);
          mPathTmp1.lineTo(xx0,yy-h);
          mPathTmp1.lineTo(xx1, yy);
          canvas.drawPath(mPathTmp1, paint);
        }
      }
      //<----

      paint.setStyle(Paint.Style.FILL);
      paint.setStrokeWidth(1);
      // Walks the table from y0 until it reaches the first time shorter than tmax.
      for(int i = y0; i<nt;i++)
      {
        double t2 = CamParamCalc.getT(i,CamParamCalc.STEPTYPE_ONE);
        if (t2 < tmax) {
          break;
        }else{
          double y1 = CamParamCalc.log(2,t2);
          float yy = r0.top + (float) (((r0.bottom - r0.top) * (y1 - yo0)) / (yomax - yo0));
          canvas.drawLine(shugo,yy,shugo + h,yy,paint);

          //T値を表示する--->
          String tstr = "";
          // Times of 0.3 s and longer are printed as values, and shorter ones as a fraction.
          // Example: 0.125 becomes 1/8.
          if (t2 >= 0.3) {
            if (Tools.isDecimalValue(t2)) {
              tstr = "" + t2;
            } else {
              tstr = "" + (int)t2;
            }
          } else {
            tstr = "1/" + (int)( 1.0 / t2);
          }
          canvas.drawText(tstr,shugo + h*1.5f, yy + fs * 0.5f,paint);
          //<---
        }
      }

      //目盛りを延長する--->
      if (y0 == 0) {
        // This runs only when the table's first entry already fits at or below tmin. Longer times
        // are then added by doubling from that entry. Any that fall below the rect are skipped,
        // and the loop stops once one rises above the top.
        double t3 = CamParamCalc.getT(0,CamParamCalc.STEPTYPE_ONE);
        while(true){
          t3 = t3 * 2f;
          double y1 = CamParamCalc.log(2, t3);
          float yy = r0.top + (float) (((r0.bottom - r0.top) * (y1 - yo0)) / (yomax - yo0));
          if (yy < r0.top){
            break;
          }else if (yy > r0.bottom){
            continue;
          }
          canvas.drawLine(shugo,yy,shugo + h,yy,paint);
          String fstr = "";
          if (t3 >= 0.3){
            if (Tools.isDecimalValue(t3)) {
              fstr = "" + t3;
            }else{
              fstr = "" + (int)t3;
            }
          }else{
            fstr = "1/" + (int)(1.0 / t3);
          }
          canvas.drawText(fstr,shugo + h*1.5f, yy + fs * 0.5f,paint);
        }
      }
      //<----
    }

  }

  /**
   * Draws a labelled digit row for EV or for lux. In flash mode the lux row splits into a peak
   * reading and a current reading, separated by a slanted stroke.
   */
  private void drawEVLuxText(Canvas canvas, RectF r0,int type, Paint paint) {
    paint.reset();
    paint.setAntiAlias(true);
    int colorText = COLOR_IND_TEXT;
    paint.setColor(colorText);
    paint.setTextAlign(Paint.Align.LEFT);

    boolean flashMode = getAppData().getLightMeterMgr().getSettings().isFlashMode();

    String title = "";
    String value = "";
    String value_2 = "";

    switch (type)
    {
      case CTRLTYPE_IND_LUX:
        title = mDrawTextInfo.mSensor;
        value = mDrawValueInfo.lux_text;
        value_2 = mDrawValueInfo.lux_text_max;
        break;
      case CTRLTYPE_IND_EV:
        title = mDrawTextInfo.mEV;
        value = mDrawValueInfo.ev_text;
        break;

    }

    //---> タイトルを書く
    float fontSize = r0.height() * 0.6777f;
    paint.setTextSize(fontSize);
    paint.setStyle(Paint.Style.FILL);
    paint.setTypeface(mTypeface_bold);
    float yy = (r0.top + r0.bottom) / 2f - (((paint.ascent() + paint.descent())) / 2);
    canvas.drawText(title,r0.left + r0.width() * 0.1f,yy,paint);

    // ---> 数字を書く
    if (flashMode && type == CTRLTYPE_IND_LUX)
    {
      // The first pass only yields the shrunk top and bottom of the digit area. mRectF5 is then
      // rebuilt for the horizontal split.
      mRectF5.set(r0);
      mRectF5.left += mRectF5.width() * 0.3f;
      Funcs.incRect(mRectF5,-mRectF5.width() * 0.1f,-mRectF5.height() * 0.2f);
      final float top = mRectF5.top;
      final float bottom = mRectF5.bottom;

      mRectF5.set(r0);
      mRectF5.left += mRectF5.width() * 0.3f;
      final float r0l = mRectF5.left;
      final float r0r = mRectF5.right;
      final float cx = (r0l + r0r) / 2f;
      final float x0r = mRectF5.width() * 0.01f;
      // Each half's digit box is 71.8% of a half width. xl and xr centre the two boxes in their
      // halves and then push them apart by adj.
      final float x_w = (cx - r0l) * 0.71777f;
      float adj = x0r*2f;
      final float xl = ((r0l + cx) - x_w) / 2f - adj;
      final float xr = ((r0r + cx) + x_w) / 2f + adj;

      // The separator leans by x0r to each side of the centre, with its top end to the right.
      canvas.drawLine(cx + x0r,top, cx - x0r,bottom,paint);

      //Max
      mRectF5.top = top;
      mRectF5.bottom = bottom;
      mRectF5.left = xl;
      mRectF5.right = xl + x_w;
      mDrawDigitalNumber.drawDigitalNumber(canvas, paint, value_2, mRectF5, DrawDigitalNumber.ALIGN_CENTER, colorText,COLOR_IND_TEXT_OFF);

      //Lux
      mRectF5.top = top;
      mRectF5.bottom = bottom;
      mRectF5.left = (xr - x_w) + adj;
      mRectF5.right = xr;
      mDrawDigitalNumber.drawDigitalNumber(canvas, paint, value, mRectF5, DrawDigitalNumber.ALIGN_CENTER, colorText,COLOR_IND_TEXT_OFF);

    }else{
      // Here r0 itself is narrowed: the value starts 30% in, and incRect then trims it. This
      // changes the caller's mRectF1.
      r0.left += r0.width() * 0.3f;
      Funcs.incRect(r0,-r0.width() * 0.1f,-r0.height() * 0.2f);
      mDrawDigitalNumber.drawDigitalNumber(canvas, paint, value, r0, DrawDigitalNumber.ALIGN_CENTER, colorText,COLOR_IND_TEXT_OFF);
    }

  }


  /**
   * Sums the advance widths of the characters; a null string gives 0.
   */
  protected float getStrWidth(Paint paint, String str){
    float width = 0;
    if (str != null) {
      final int len = str.length();
      float[] widths = new float[len];
      paint.getTextWidths(str, widths);
      for (int j = 0; j < len; j++) {
        width += widths[j];
      }
    }
    return width;
  }

  /**
   * Lays out every control from the view width. The margin is 3.7% and the indicator panel is
   * 77.7% of the width tall. Below it are three equal rows (selector, parameter buttons, measure
   * button), each starting 15.7% of its height down. Returns false for types it does not lay out.
   */
  @Override
  public boolean getRect(int ctrlType, RectF r) {
    int width = getWidth();
    int height = getHeight();

    float f1=0.037f;   //マージンの幅
    float f2=0.777f;   //最上段の表示部の高さ
    float f4=0.157f;   //各段の上余白の割合

    float f_w = width;
    float f1w = f1 * f_w;//領域幅　say マージンの幅
    float f2w = f2 * f_w;//図形の最上段
    //縦長の画面では使用する高さを制限する
    float f3w = ((height / f_w > 1.4537038f ? (int)(1.4537038f * f_w) : height) - f2w - f1w - f1w) / 3f;//各段の高さ
    float f4w = f3w * f4;//各段の上余白
    float f_cx;
    float f_cr;

    boolean flag = true;
    switch(ctrlType) {
      case CTRLTYPE_SELECT_GROUP:
        r.left = f1w; r.right = f_w - f1w;
        r.top = f1w + f2w + f3w * 0 + f4w; r.bottom = f1w + f2w + f3w * 1;
        Funcs.incRect(r,0,-r.height() * 0.1777f);
        break;
      case CTRLTYPE_BUTTON_MEASURE:
        r.left = f1w; r.right = f_w - f1w;
        r.top = f1w + f2w + f3w * 2 + f4w; r.bottom = f1w + f2w + f3w * 3;
        break;

      // Columns are thirds of the width inside the margins: ISO on the left, F in the middle, SS
      // on the right. For width 1000, f_cx is 926 and each third is about 308.7 px.
      case CTRLTYPE_SELECT_F:
        f_cx = (f_w - f1w * 2f);
        r.left = f1w + f_cx * 1 / 3; r.right = f1w + f_cx * 2 / 3;
        r.top = f1w + f2w + f3w * 0 + f4w; r.bottom = f1w + f2w + f3w * 1;
        break;
      case CTRLTYPE_SELECT_SS:
        f_cx = (f_w - f1w * 2f);
        r.left = f1w + f_cx * 2 / 3; r.right = f1w + f_cx * 3 / 3;
        r.top = f1w + f2w + f3w * 0 + f4w; r.bottom = f1w + f2w + f3w * 1;
        break;
      case CTRLTYPE_SELECT_ISO:
        f_cx = (f_w - f1w * 2f);
        r.left = f1w + f_cx * 0 / 3; r.right = f1w + f_cx * 1 / 3;
        r.top = f1w + f2w + f3w * 0 + f4w; r.bottom = f1w + f2w + f3w * 1;
        break;

      // The buttons leave small gaps (f_cr) next to the column seams, and drawRadioGroup places
      // its segment seams halfway across these gaps.
      case CTRLTYPE_BUTTON_F:
        f_cx = (f_w - f1w * 2f);
        f_cr = 0.03777f * f_cx / 3f / 2f;
        r.left = f1w + f_cx * 1 / 3 + f_cr; r.right = f1w + f_cx * 2 / 3 - f_cr;
        r.top = f1w + f2w + f3w * 1 + f4w; r.bottom = f1w + f2w + f3w * 2;
        break;
      case CTRLTYPE_BUTTON_SS:
        f_cx = (f_w - f1w * 2f);
        f_cr = 0.03777f * f_cx / 3f;
        r.left = f1w + f_cx * 2 / 3 + f_cr; r.right = f1w + f_cx * 3 / 3;
        r.top = f1w + f2w + f3w * 1 + f4w; r.bottom = f1w + f2w + f3w * 2;
        break;
      case CTRLTYPE_BUTTON_ISO:
        f_cx = (f_w - f1w * 2f);
        f_cr = 0.03777f * f_cx / 3f;
        r.left = f1w + f_cx * 0 / 3; r.right = f1w + f_cx * 1 / 3 - f_cr;
        r.top = f1w + f2w + f3w * 1 + f4w; r.bottom = f1w + f2w + f3w * 2;
        break;


      case CTRLTYPE_INDICATOR:
        r.left = f1w; r.right = f_w - f1w;
        r.top = f1w; r.bottom = f1w + f2w;
        break;

      // Rects inside the indicator are built by recursive calls on r. They start from the
      // indicator panel, inset by incRect.
      case CTRLTYPE_IND_CLIENT:
        if (getRect(CTRLTYPE_INDICATOR,r))
        {
          Funcs.incRect(r,-r.width() * 0.0117f,-r.width() * 0.0117f);
        }
        break;

      case CTRLTYPE_IND_ISOFSS:
        if (getRect(CTRLTYPE_IND_CLIENT,r))
        {
          float h = r.height();
          r.top = r.bottom - h * 0.3f;
        }
        break;

      // The bottom 30% of the client holds the ISO, F and SS cells, each a third of the width.
      case CTRLTYPE_IND_ISO:
        //ISO
        if (getRect(CTRLTYPE_IND_CLIENT,r))
        {
          float w = r.width();
          float h = r.height();
          r.top = r.bottom - h * 0.3f;
          r.left += w * 0 / 3;
          r.right = r.left + w / 3;
        }
        break;

      case CTRLTYPE_IND_F:
        //F
        if (getRect(CTRLTYPE_IND_CLIENT,r))
        {
          float w = r.width();
          float h = r.height();
          r.top = r.bottom - h * 0.3f;
          r.left += w * 1 / 3;
          r.right = r.left + w / 3;
        }
        break;

      case CTRLTYPE_IND_SS:
        //T
        if (getRect(CTRLTYPE_IND_CLIENT,r))
        {
          float w = r.width();
          float h = r.height();
          r.top = r.bottom - h * 0.3f;
          r.left += w * 2 / 3;
          r.right = r.left + w / 3;
        }
        break;

      // The FSS graph takes the left 35.7% of the client, above the parameter strip.
      case CTRLTYPE_IND_FSSGRAPH:
        if (getRect(CTRLTYPE_IND_CLIENT,r))
        {
          float w = r.width();
          float h = r.height();
          r.right = r.left + w * 0.357f;
          r.bottom -= h * 0.3f;
        }
        break;

      case CTRLTYPE_IND_EV:
      {
        // h is read from the client before r is replaced by the EV graph rect. The EV row is 11.5%
        // of the client height, directly below the graph, and the lux row has the same height
        // directly below EV. Together, 47% + 11.5% + 11.5% meets the strip at 70%.
        if (getRect(CTRLTYPE_IND_CLIENT,r))
        {
          float h = r.height();
          if (getRect(CTRLTYPE_IND_EVGRAPH,r))
          {
            r.top = r.bottom;
            r.bottom = r.top + (h *0.22999999f) / 2f;
          }
        }
        break;
      }

      case CTRLTYPE_IND_LUX:
      {
        if (getRect(CTRLTYPE_IND_CLIENT,r))
        {
          float h = r.height();
          if (getRect(CTRLTYPE_IND_EV,r))
          {
            r.top = r.bottom;
            r.bottom = r.top + (h *0.22999999f) / 2f;
          }
        }
        break;
      }

      // The EV graph is the top 47% of the client, to the right of the FSS graph.
      case CTRLTYPE_IND_EVGRAPH:
        if (getRect(CTRLTYPE_IND_CLIENT,r))
        {
          float w = r.width();
          float h = r.height();
          r.left += w * 0.357f;
          r.bottom = r.top + h * 0.47f;
        }
        break;

      default:
        flag = false;
        break;
    }
    return flag;
  }

  /**
   * Maps button, cell and selector types to their parameter, and returns -1 for anything else,
   * such as the measure button.
   */
  private int ctrltype2paramtype(int ctrlType){
    switch(ctrlType)
    {
      case CTRLTYPE_BUTTON_ISO:
      case CTRLTYPE_IND_ISO:
        return LightMeterMgr.Settings.PARAMTYPE_ISO;
      case CTRLTYPE_BUTTON_F:
      case CTRLTYPE_IND_F:
        return LightMeterMgr.Settings.PARAMTYPE_F;
      case CTRLTYPE_BUTTON_SS:
      case CTRLTYPE_IND_SS:
        return LightMeterMgr.Settings.PARAMTYPE_T;
      case CTRLTYPE_SELECT_F: return LightMeterMgr.Settings.PARAMTYPE_F;
      case CTRLTYPE_SELECT_SS: return LightMeterMgr.Settings.PARAMTYPE_T;
      case CTRLTYPE_SELECT_ISO:
        return LightMeterMgr.Settings.PARAMTYPE_ISO;
      default:
        return -1;
    }
  }


}
