/*
 * Resolves files under a fixed relative folder and creates that folder on demand; getFile always
 * goes through getPath, while getFileSRC uses the given path as is.
 */
package com.evnenor.recarga.control;

import android.content.Context;

import java.io.File;

public class Archivos {
    private Context context;
    private String path;
    private File file;
    private String nombreDeArchivo;

    public Archivos(Context _context){
        context = _context;
        // root directory of your sdcard
        path = "sdcard/picture_demo";
    }

    /**
     * Any error while creating the folder is ignored, and the path is returned anyway.
     */
    public String getPath(){

        try{
            file = new File(path);
            if (!file.exists()){
                file.mkdirs();
            }
            return path;

        }catch (Exception ex){

        }
        return path;
    }

    public File getFile(String fileName){
        file = new File(getPath(), fileName);
        return file;
    }
    public File getFileSRC(String src){
        file = new File(src);
        return file;
    }

}
