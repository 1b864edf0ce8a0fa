/*
 * An axis-aligned rectangle stored as four edges plus a Paint, which dsp draws. The constructor
 * turns a left/top corner plus width and height into right and bottom edges. The setters each move
 * one edge on its own, so width and height are not kept.
 */
package jp.eldeza.apli.savinggamere;

import android.graphics.Canvas;
import android.graphics.Paint;

public class Wall {

    private float kabe_r, kabe_l;
    private float kabe_u, kabe_d;

    private Paint color;


    //初期値
    {
        kabe_r = kabe_l = 0;
        kabe_d = kabe_u = 0;

        color = null;
    }


    //コンストラクタ
    public Wall(float kabe_l, float kabe_u, float width, float height, Paint color) {
        this.kabe_l = kabe_l;	//左端
        this.kabe_u = kabe_u;	//上端
        // Example: left 10 with width 100 gives a right edge of 110.
        this.kabe_r = kabe_l+width;			//右端
        this.kabe_d = kabe_u+height;				//下端
        this.color = color;			//色
    }

    //セット関数設定
    public void setKabeL(float kabe_l) {
        this.kabe_l = kabe_l;
    }
    public void setKabeU(float kabe_u) {
        this.kabe_u = kabe_u;
    }
    public void setKabeR(float kabe_r) {
        this.kabe_r = kabe_r;
    }
    public void setKabeD(float kabe_d) {
        this.kabe_d = kabe_d;
    }
    public void setColor(Paint color) {
        this.color = color;
    }

    //ゲット関数設定
    public float getKabeL() {
        return kabe_l;
    }
    public float getKabeU() {
        return kabe_u;
    }
    public float getKabeR() {
        return kabe_r;
    }
    public float getKabeD() {
        return kabe_d;
    }
    public Paint getColor() {
        return color;
    }


    //状態表示設定
    public void dsp (Canvas image) {

        //長方形の描画
        image.drawRect(kabe_l, kabe_u, kabe_r, kabe_d, color);
    }
}
