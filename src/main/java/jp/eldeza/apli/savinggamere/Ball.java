/*
 * Models one round sprite that moves across a canvas. It holds a bitmap, a top-left position, a
 * per-step speed, a radius of half the bitmap width, and an id, a kind number and an in-use flag
 * that callers read and set. move advances the position and decays the speed. reflect keeps the
 * ball inside a box, and reflect2 pushes it out of a rectangle. isHit tests overlap with another
 * circle, and dspImage draws the bitmap.
 */
package jp.eldeza.apli.savinggamere;

import android.graphics.Bitmap;
import android.graphics.Canvas;

public class Ball {


    private int id;
    private int kind;
    private boolean use;
    private double r, x, y;
    private double sx, sy;

    private Bitmap bmp;
    public static final float YOBUN = 1f;


    //コンストラクタ
    public Ball (int id, Bitmap bmp,double x, double y,
                 double sx, double sy,int kind) {

        this.use = true;
        this.id=id;

        // The division is done on ints before widening, so an odd width loses the half: width 41
        // gives r = 20.
        this.r = bmp.getWidth()/2;
        this.x = x;
        this.y = y;
        this.sx=sx;
        this.sy=sy;
        this.bmp = bmp;
        this.kind=kind;
    }

    /**
     * Compares the squared distance between the two stored positions with the squared sum of the
     * radii, so circles that just touch count as a hit. The swaps only reorder values and leave
     * the squared differences unchanged. Example: radius 10 each at positions 0,0 and 12,16 gives
     * 400 >= 144 + 256, a hit.
     */
    public boolean isHit(double x, double y, double r) {
        // 引数の値以上の大きなXは左側に持ってくる
        double myX = this.x;
        if (myX > x) {
            double temp;
            temp = myX;
            myX = x;
            x = temp;
        }

        // 引数の値以上の大きなYは上側に持ってくる
        double myY = this.y;
        if (myY > y) {
            double temp;
            temp = myY;
            myY = y;
            y = temp;
        }
        //丸の当たり判定
        return Math.pow((this.r + r), 2.0) >= Math.pow(x - myX, 2.0)
                + Math.pow(y - myY, 2.0);
    }

    //描画
    public void dspImage(Canvas image) {
        // (x, y) is used as the bitmap's top-left corner, not its centre.
        image.drawBitmap(this.bmp, (float)this.x, (float)this.y, null);
    }

    public int getId () {
        return this.id;
    }
    public int getKind() {
        return this.kind;
    }

    public double getR () {
        return this.r;
    }
    public double getSX () {
        return this.sx;
    }
    public double getSY () {
        return this.sy;
    }
    public boolean getUse(){return this.use;}

    public double getX () {
        return this.x;
    }

    public double getY () {
        return this.y;
    }


    //動く関数
    public boolean move(double friction) {

        this.x += this.sx;
        this.y += this.sy;
        // friction scales the speed each step; 0.9 turns speed 10 into 9. The step counts as
        // stopped once both squared components are at most 0.05, about 0.22 each, but the speed
        // is not set to zero.
        this.sx *= friction;
        this.sy *= friction;

        //一定の速度以下ならfalseを返す
        if (this.sx*this.sx <= 0.05 && this.sy*this.sy <= 0.05) {
            return false;
        }
        return true;
    }

    //はね返る関数
    public void reflect(double kabe_u, double kabe_d, double kabe_l, double kabe_r) {

        //左端へ当たったら
        if (this.x < kabe_l) {
            // The ball is clamped back onto the edge before the speed flips, so a ball still
            // outside does not flip again on the next step.
            this.x = kabe_l;
            this.sx *= -1.0;
        }
        //右端へ当たったら
        if (this.x > (kabe_r - this.r)) {
            // The right and bottom limits are the wall minus one radius, not minus the full bitmap
            // width.
            this.x = (kabe_r - this.r);
            this.sx *= -1.0;
        }

        //上端へ当たったら
        if (this.y < kabe_u) {
            this.y = kabe_u;
            this.sy *= -1.0;
        }

        //下端へ当たったら
        if (this.y > (kabe_d - this.r)) {
            this.y = (kabe_d - this.r);
            this.sy *= -1.0;
        }
    }


    //  範囲内に入り込んだボールをずらしてはね返す関数
    public void reflect2(double kabe_u, double kabe_d, double kabe_l, double kabe_r){

        // Acts only while the position lies inside the rectangle widened by one diameter to the
        // left and top. Example with l 100, r 200 and radius 10: x 190 is nearer the right side,
        // so it moves to 191, and since 200 - 191 is under 20 the horizontal speed flips.
        if (this.x > (kabe_l - this.r*2) && this.x < kabe_r && this.y > (kabe_u - this.r*2) && this.y < kabe_d) {
            // 一つずつずらす
            if ((this.x - (kabe_l - this.r*2)) > ((kabe_r - this.x))) {
                this.x += YOBUN;
            } else {
                this.x -= YOBUN;
            }
            if ((this.y - (kabe_u - this.r*2)) > (kabe_d - this.y)) {
                this.y += YOBUN;
            } else {
                this.y -= YOBUN;
            }
            if(this.x - (kabe_l - this.r*2) < this.r*2 || kabe_r - this.x < this.r*2){
                sx *= -1.0;
            }
            if(this.y - (kabe_u - this.r*2) < this.r*2 || kabe_d - this.y < this.r*2){
                sy *= -1.0;
            }
        }

    }

    public void setKind(int kind) {
        this.kind=kind;
    }
    public void setSX(double sx) {
        this.sx=sx;
    }
    public void setSY(double sy) {
        this.sy=sy;
    }

    public void setUse(boolean use){this.use=use;}
    public void setX(double x) {
        this.x=x;
    }
    public void setY(double y) {
        this.y=y;
    }

}
