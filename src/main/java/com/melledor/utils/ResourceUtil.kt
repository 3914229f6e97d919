package com.melledor.utils

import android.content.Context
import android.graphics.drawable.Drawable

class ResourceUtil {

   companion object {

       /**
        * Lookups by name search only the application's own package. getIdentifier returns 0 when
        * no resource has that name, so check for 0 before using the id.
        */
       fun getLayoutId(paramString: String): Int {
           return Utils.getApplication().getResources().getIdentifier(
               paramString,
               "layout",
               Utils.getApplication().getPackageName()
           )
       }

       fun getStringId(paramString: String): Int {

           return Utils.getApplication().getResources().getIdentifier(
               paramString,
               "string",
               Utils.getApplication().getPackageName()
           )
       }

       fun getString(paramString: String): String {
           // An unknown name resolves to id 0, and getString then throws
           // Resources.NotFoundException.
           return Utils.getApplication().getResources().getString(getStringId(paramString))
       }

       fun getDrawableId(paramString: String): Int {
           return Utils.getApplication().getResources().getIdentifier(
               paramString,
               "drawable",
               Utils.getApplication().getPackageName()
           )
       }


       /**
        * Uses the given context's resources and package instead of the application's.
        */
       fun getDrawableId(context: Context, paramString: String): Int {
           return context.getResources().getIdentifier(
               paramString,
               "drawable",
               context.getPackageName()
           )
       }


       fun getDrawable(paramString: String): Drawable {
           // An unknown name resolves to 0 here too, and loading the drawable throws.
           return Utils.getApplication().getResources().getDrawable(getDrawableId(paramString))
       }
       fun getDrawable(id : Int): Drawable {
           return Utils.getApplication().getResources().getDrawable(id)
       }

       fun getStyleId(paramString: String): Int {
           return Utils.getApplication().getResources().getIdentifier(
               paramString,
               "style",
               Utils.getApplication().getPackageName()
           )
       }

       fun getId(paramString: String): Int {
           return Utils.getApplication().getResources().getIdentifier(
               paramString,
               "id",
               Utils.getApplication().getPackageName()
           )
       }


       fun getColorId(paramString: String): Int {
           return Utils.getApplication().getResources().getIdentifier(
               paramString,
               "color",
               Utils.getApplication().getPackageName()
           )
       }

       fun getArrayId(paramString: String): Int {
           return Utils.getApplication().getResources().getIdentifier(
               paramString,
               "array",
               Utils.getApplication().getPackageName()
           )
       }



       fun getString(resId: Int): String {
           return Utils.getApplication().getResources().getString(resId)
       }

       fun getString(resId: Int, vararg formatStrs: Any): String {
           return Utils.getApplication().getResources().getString(resId, *formatStrs)
       }

       fun getColor(resId: Int): Int {
           // Returns a packed ARGB int and does not apply a theme.
           return Utils.getApplication().getResources().getColor(resId)
       }

       /**
        * 获取资源数组中各项的资源ID
        */
       fun getResArray(arr: Int): IntArray {
           // Fills one entry per array item with its referenced resource id. Items that are not
           // references give -1.
           val ta = Utils.getApplication().resources.obtainTypedArray(arr)
           val icons = IntArray(ta.length())
           for (i in icons.indices) {
               icons[i] = ta.getResourceId(i, -1)
           }
           // The TypedArray must not be used after recycle, so all ids are copied out first.
           ta.recycle()
           return icons
       }




   }
}
