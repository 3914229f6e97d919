/*
 * Looks up resources by name at run time and fetches strings, colors and drawables from the
 * application obtained through Utils. Each *Id function calls getIdentifier with a fixed resource
 * type and the app's package name. getString(name) and getDrawable(name) chain such a lookup into
 * the fetch. No state is kept between calls.
 */
package com.melledor.utils

import android.content.Context
import android.graphics.drawable.Drawable

class ResourceUtil {

   companion object {

       /**
        * getIdentifier returns 0 when no matching resource exists, and the same holds for every
        * name lookup below.
        */
       fun getLayoutId(name: String): Int {
           return Utils.getApplication().getResources().getIdentifier(
               name,
               "layout",
               Utils.getApplication().getPackageName()
           )
       }

       fun getStringId(name: String): Int {

           return Utils.getApplication().getResources().getIdentifier(
               name,
               "string",
               Utils.getApplication().getPackageName()
           )
       }

       fun getString(name: String): String {
           // An unknown name gives id 0 here, and Resources.getString then throws
           // Resources.NotFoundException.
           return Utils.getApplication().getResources().getString(getStringId(name))
       }

       fun getDrawableId(name: String): Int {
           return Utils.getApplication().getResources().getIdentifier(
               name,
               "drawable",
               Utils.getApplication().getPackageName()
           )
       }


       /**
        * Works like the overload above, but resolves against the given context's resources and
        * package name.
        */
       fun getDrawableId(context: Context, name: String): Int {
           return context.getResources().getIdentifier(
               name,
               "drawable",
               context.getPackageName()
           )
       }


       /**
        * Chains lookups the same way as getString(name), so a name with no matching drawable
        * throws NotFoundException.
        */
       fun getDrawable(name: String): Drawable {
           return Utils.getApplication().getResources().getDrawable(getDrawableId(name))
       }
       fun getDrawable(id : Int): Drawable {
           return Utils.getApplication().getResources().getDrawable(id)
       }

       fun getStyleId(name: String): Int {
           return Utils.getApplication().getResources().getIdentifier(
               name,
               "style",
               Utils.getApplication().getPackageName()
           )
       }

       fun getId(name: String): Int {
           return Utils.getApplication().getResources().getIdentifier(
               name,
               "id",
               Utils.getApplication().getPackageName()
           )
       }


       fun getColorId(name: String): Int {
           return Utils.getApplication().getResources().getIdentifier(
               name,
               "color",
               Utils.getApplication().getPackageName()
           )
       }

       fun getArrayId(name: String): Int {
           return Utils.getApplication().getResources().getIdentifier(
               name,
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
           return Utils.getApplication().getResources().getColor(resId)
       }

       /**
        * 获取资源数组中各项的资源ID
        */
       fun getResArray(arr: Int): IntArray {
           // Reads each entry of an array resource as a resource reference, and any entry that is
           // not a reference becomes -1. The TypedArray is recycled once the ids are copied, so it
           // is not used after that.
           val ta = Utils.getApplication().resources.obtainTypedArray(arr)
           val icons = IntArray(ta.length())
           for (i in icons.indices) {
               icons[i] = ta.getResourceId(i, -1)
           }
           ta.recycle()
           return icons
       }




   }
}
