/*
 * Extension functions on File that delete a file or a whole directory tree, add up the byte size
 * of a tree and find a direct child by name. deleteDir and getFolderSize call themselves on each
 * child, and deleteDir hands anything that is not a directory to deleteFile.
 */
package com.melledor.utils

import java.io.File

/**
 * 删除文件
 **/
fun File.deleteFile() : Boolean {
    return if(this.isFile){
        if(this.exists()){
            return this.delete()
        }
        return true
    }else{
        false
    }
}

/**
 * 递归删除文件夹或者文件
 **/
fun File.deleteDir() : Boolean{
    if(this.isDirectory){
        this.listFiles()?.apply {
            this.forEach {
                if(!it.deleteDir()){
                    return false
                }
            }
            return this@deleteDir.delete()
        }

    }else{
       return this.deleteFile()
    }

    // Reached only when listFiles returns null, so a directory whose contents cannot be listed
    // reports failure.
    return false
}

/**
 * 获取文件夹的大小
 **/

fun File.getFolderSize() : Long{

    if(this.isFile){
        return this.length()
    }
    var  folderSize : Long = 0
    this.listFiles()?.forEach {
        folderSize += it.getFolderSize()
    }
    return  folderSize
}

/**
 * 在目录中查找文件
 **/
fun File.findFileByName(fileName : String) : File?{
    this.listFiles()?.forEach {
        if(it.name == fileName){
            return  it
        }
    }
    return null
}
