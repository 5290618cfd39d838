/*
 * Draws a string as seven-segment style characters on an Android Canvas, changing the style and
 * colour of the given Paint. drawDigitalNumber lays characters out left to right inside a target
 * rect. It sizes each cell from the rect's height and shifts the start for centre or right
 * alignment. drawDigitalOneNumber then builds each glyph as Path segments, a slash or a dot, and
 * getNumbePartOnOf decides which of the seven segments are lit; unlit segments are still drawn, in
 * the off colour. The scratch RectF and Path are reused, so each call overwrites them.
 */
package jp.gr.java_conf.appdev.tools;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

/**
 * デジタル数字を描画するクラス.
 *
 * 本クラスは、通常必要な整数テキスト以外にも,
 * 特定記号「マイナス」,「小数点」,「スラッシュ」も描画可能に成っている.
 */
public class DrawDigitalNumber {

	public static final int ALIGN_LEFT = 0;
	public static final int ALIGN_CENTER  = 1;
	public static final int ALIGN_RIGHT = 2;

	private RectF mRectTmp = new RectF();
	private Path mPathTmp = new Path();

	/** 数値の横の幅 */
	private float mGainW_Normal = 0.407f;
	/** 小数点の横の幅 */
	private float mGainW_Dot = 0.17f;
	/** 数値間の幅 */
	private float mGainW_D = 0.07f;
	/** ７セグメントの厚み */
	private float mGainW_Text = 0.11f;

	public DrawDigitalNumber(){
	}

	/**
	 * ７セグメントの黒幅の設定.
	 * @param mGainW_Text
	 */
	public void setGainW_Text(float mGainW_Text) {
		this.mGainW_Text = mGainW_Text;
	}

	/**
	 * デジタル数字の描画
	 * @param canvas キャンバス.
	 * @param paint ペイント
	 * @param src_text
	 * @param dist_rect 描画領域
	 * @param text_allign デジタル数字のアライメント. ALIGN_.. を参照.
	 * @param color_1 7セグメントの色
	 * @param color_0 7セグメントの黒の色
	 */
	public void drawDigitalNumber(Canvas canvas, Paint paint,
			String src_text, RectF dist_rect, int text_allign, int color_1, int color_0){

		int length = src_text.length();

		RectF rect = mRectTmp;
		rect.set(dist_rect);

		int dot_count = 0; // 「.」の数を知る.

		float normal_gain_w = mGainW_Normal;
		float dot_gain_w = mGainW_Dot;
		float d_gain_w = mGainW_D;

		// Each width is its gain times 1.4 times the rect height. For a 50 px high rect a digit
		// cell is 28.49 px, a dot 11.9 px and a gap 4.9 px.
		normal_gain_w  *= 1.4f;
		dot_gain_w *= 1.4f;
		d_gain_w *= 1.4f;

		float normal_w =  rect.height() * normal_gain_w;
		float dot_w =  rect.height() * dot_gain_w;
		float d_w =   rect.height() * d_gain_w;

		// Dot and gap widths never go below 2 px.
		if(dot_w < 2) dot_w = 2;
		if(d_w < 2) d_w = 2;

		// 「.」の数を知る.
		int i = 0;
		String ss;
		for(; i<length; i++){
			ss = src_text.substring(i, i+1);
			if(ss.equals(".")) dot_count++;
		}

		//アラインメントのチェック
		if(text_allign == ALIGN_CENTER || text_allign == ALIGN_RIGHT){
			// 全体の文字列幅を算出
			int nn = length - dot_count;
			// One gap is counted for every character, including the last. For example, "12.5" at
			// 50 px high gives 3*28.49 + 11.9 + 4*4.9 = 116.97 px.
			float all_w = normal_w * nn + dot_w * dot_count + (length * d_w);

			if(text_allign ==  ALIGN_CENTER){
				rect.left = (dist_rect.left + dist_rect.right - all_w) / 2.0f;
			}
			else if(text_allign == ALIGN_RIGHT){
				rect.left = dist_rect.right - all_w;
			}
		}

		//ここからは左揃えと考えられる.
		for(i=0; i<length; i++){

			// Key Text 取得
			String src_one_text = src_text.substring(i, i+1);

			if(src_one_text.equals(".")){

				rect.right = rect.left + dot_w;

			}
			else{
				rect.right = rect.left + normal_w;
			}


			// 左インセットの削除. 数値間スペースを考慮済みのため.
			drawDigitalOneNumber(canvas, src_one_text, rect, color_1, color_0, paint);
			// The next cell starts after the gap. Cells are not clipped to dist_rect, so a long
			// string runs past its right edge.
			rect.left = rect.right + d_w;

		}
	}

	/**
	 * 1文字分のデジタル数字 (数字, 「-」,「.」,「/」) を描画する.
	 * @param canvas
	 * @param src_one_text 1文字のテキスト
	 * @param rect 描画領域
	 * @param color_1 セグメントのON 色
	 * @param color_0 セグメントのOFF 色
	 * @param paint
	 */
	private void drawDigitalOneNumber(Canvas canvas, String src_one_text, RectF rect,
			int color_1, int color_0, Paint paint){

		// Empty or multi-character input draws nothing.
		if(src_one_text.length() != 1) return;

		int i;
		Path path = mPathTmp;
		boolean draw_hlizon;

		float cw = rect.width();
		float ch = rect.height();

		float left, top;

		// Segment thickness g_w follows the height. gw is the length of a vertical segment, sized
		// so that two of them plus three thicknesses fill the height. gh is the width left for a
		// horizontal segment after two thicknesses and two g_ofs gaps. For a 50 x 28.49 cell: g_w
		// 5.5, g_ofs 1 (raised from 0.55), gw 16.75, gh 15.49.
		float g_w = mGainW_Text * ch;
		float g_ofs = g_w * 0.1f;

		if(g_ofs < 1) g_ofs = 1;

		float g_w_2 = g_w / 2;
		float gh = rect.width() - (g_w * 2 + g_ofs * 2);
		float gw = (rect.height() - (g_w * 3))/2;

		paint.setStyle(Paint.Style.FILL);

		if(src_one_text.equals("/")){
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(color_1);

			int ii = 2;
			left = top = 0;

			// The slash is two strokes roughly g_w thick: one from the top-right corner to the
			// centre, and one from just past the centre towards the bottom-left. scale_x is g_w
			// divided by 2·sin 45°.
			float scale_x = (float)(g_w / (Math.sin(Math.toRadians(45)) * 2.0));

			for(i=0; i<ii; i++){

				switch(i){
				case 0:
					left = cw;
					top = 0;
					break;
				case 1:
					left = cw / 2 + 1;
					top = ch / 2 + 1;
					break;
				}

				left += rect.left;
				top += rect.top;

				path.reset();
				path.moveTo(left, top);
				path.lineTo( left - scale_x, top );
				path.lineTo( left - cw /2, top + ch/2  - scale_x);
				path.lineTo( left - cw /2, top + ch/2 );
				path.lineTo( left - cw /2 + scale_x, top + ch/2  );
				path.lineTo( left, top +  scale_x  );
				path.lineTo( left, top );

				path.close();

				canvas.drawPath(path, paint);
			}
		}
		else if(src_one_text.equals(".")){
			// The dot radius is 3.77% of height (1.885 px at 50 px). The dot is centred
			// horizontally, two radii above the bottom.
			float d_w = ch * 0.0377f;

			paint.setStyle(Paint.Style.FILL);
			paint.setColor(color_1);
			canvas.drawCircle((rect.left + rect.right) / 2,(rect.bottom - (d_w * 2)), d_w, paint);
		}
		else{

			int ii = 7;
			for(i=0; i<ii; i++){

				left = top = 0;
				// Parts 0–3, the vertical bars in getNumbePartOnOf's numbering, get a path that
				// runs down by gw with pointed ends; parts 4–6 run across by gh.
				draw_hlizon = i <= 3 ? true : false;

				boolean one_part_draw = getNumbePartOnOf(i, src_one_text);

				paint.setColor( one_part_draw ? color_1 : color_0 );

				// Left bars sit at x 0 and right bars at cw - g_w. Upper bars start one thickness
				// down, and lower ones a further gw + g_w. Horizontal bars start at g_w + g_ofs:
				// at the top, just after the upper bars, and one thickness above the bottom.
				switch(i){
				case 0:
					left = 0;
					top = g_w;
					break;
				case 1:
					left = 0;
					top = g_w + gw + g_w;
					break;
				case 2:
					left = cw - g_w;
					top = g_w;
					break;
				case 3:
					left = cw - g_w;
					top = g_w + gw + g_w;
					break;
				case 4:
					left = g_w + g_ofs;
					top = 0;
					break;
				case 5:
					left = g_w + g_ofs;
					top = g_w + gw;
					break;
				case 6:
					left = g_w + g_ofs;
					top = ch - g_w;
					break;
				}

				left += rect.left;
				top += rect.top;

				path.reset();
				path.moveTo(left, top);

				if(draw_hlizon){
					path.lineTo( left, top + gw );
					path.lineTo( left + g_w_2, top + gw + g_w_2 );
					path.lineTo( left + g_w, top + gw );
					path.lineTo( left + g_w, top );
					path.lineTo( left + g_w_2, top - g_w_2);
				}
				else{
					path.lineTo( left + gh, top );
					path.lineTo( left + gh + g_w_2, top + g_w_2 );
					path.lineTo( left + gh, top + g_w );
					path.lineTo( left, top + g_w );
					path.lineTo( left - g_w_2, top + g_w_2);
				}
				path.lineTo(left, top);
				canvas.drawPath(path, paint);
			}
		}
	}

	/**
	 * OnかOffかの判別
	 * @param part セグメント番号.
	 * 			0,1: 左の縦線(上,下)  2,3: 右の縦線(上,下)  4,5,6: 横線(上,中,下)
	 * @param src_one_text
	 * @return bit on のとき true
	 */
	private boolean getNumbePartOnOf(int part, String src_one_text) {

		int value = -1;
		try{
			// Non-digit text fails to parse and keeps -1, reaching the default case. There only
			// "-" lights anything, part 5 (the middle bar); other characters show all segments
			// off.
			value = Integer.parseInt(src_one_text);
		}
		catch(Exception e){}

		// Each case lists its lit parts, often by naming the unlit ones. 1 lights only the right
		// bars 2 and 3, 0 lights everything except the middle bar 5, and 8 lights everything.
		switch(value){
		case 0:
			if(part != 5) return true;
			break;
		case 1:
			if(part == 2 || part == 3) return true;
			break;
		case 2:
			if(part != 0 && part != 3) return true;
			break;
		case 3:
			if(part != 0 && part != 1) return true;
			break;
		case 4:
			if(part != 1 && part != 4 && part != 6) return true;
			break;
		case 5:
			if(part != 1 && part != 2) return true;
			break;
		case 6:
			if(part != 2) return true;
			break;
		case 7:
			if(part == 2 || part == 3 || part == 4) return true;
			break;
		case 8:
			return true;
		case 9:
			if(part != 1) return true;
			break;
		default:
			if(src_one_text.equals("-")){
				if(part == 5) return true;
			}
			break;
		}

		return false;
	}

}
