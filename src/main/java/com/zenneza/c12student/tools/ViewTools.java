/*
 * Static helpers for styling views: wrapping a view in a ripple layout, a halved divider height,
 * switching a favorite icon between two states, and setting ShadowLayout's private shadow fields
 * by reflection before redrawing it. None keeps state.
 */
package com.zenneza.c12student.tools;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;

import com.balysv.materialripple.MaterialRippleLayout;
import com.dd.ShadowLayout;
import com.mikepenz.iconics.view.IconicsImageView;
import com.zenneza.c12student.R;

import java.lang.reflect.Field;

public class ViewTools {

    public static MaterialRippleLayout buildMaterialRippleLayout(View view){
        // The ripple color is read from the wrapped view's own resources.
        return MaterialRippleLayout.on(view)
                .rippleOverlay(true)
                .rippleAlpha(0.2f)
                .rippleColor(view.getResources().getColor(R.color.color_ripple))
                .rippleHover(true)
                .rippleOverlay(true)
                .create();
    }

    public static int getDividerHeight(Context context){
        if(context != null){
            int dHeight = context.getResources().getDimensionPixelSize(R.dimen.divider_height);
            // Values of 2 or more are halved with integer division, so 5 px gives 2 and 1 px stays
            // 1; a null context gives 1.
            if(dHeight >= 2){
                dHeight = dHeight / 2;
            }
            return dHeight;
        }
        return 1;
    }

    public static void setFavorite(IconicsImageView favoriteIcon,boolean favorite){
        // A null icon is ignored. When favorite, the favorited icon shows in red; otherwise the
        // plain favorite icon shows in white.
        if(favoriteIcon != null){
            Resources res = favoriteIcon.getResources();
            if(favorite){
                favoriteIcon.setColor(res.getColor(R.color.md_red_500));
                favoriteIcon.setIcon(res.getString(R.string.icon_favorited));
            }else{
                favoriteIcon.setColor(res.getColor(R.color.white));
                favoriteIcon.setIcon(res.getString(R.string.icon_favorite));
            }
        }
    }

    /**
     * shadow-layout 1.0.3 has no setter for its shadow colour and offset: these set its fields and
     * redraw the shadow.
     */
    public static void setShadowColor(ShadowLayout shadowLayout, int color) {
        setShadowField(shadowLayout, "mShadowColor", color);
    }

    public static void setShadowOffset(ShadowLayout shadowLayout, float dx, float dy) {
        setShadowField(shadowLayout, "mDx", dx);
        setShadowField(shadowLayout, "mDy", dy);
    }

    /**
     * Looks the field up by name; a name that does not exist throws NoSuchFieldException, which is
     * only printed and leaves the shadow unchanged. invalidateShadow runs after each field, so
     * setShadowOffset redraws twice.
     */
    private static void setShadowField(ShadowLayout shadowLayout, String name, Object value) {
        try {
            Field field = ShadowLayout.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(shadowLayout, value);
            shadowLayout.invalidateShadow();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
