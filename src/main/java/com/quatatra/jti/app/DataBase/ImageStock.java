/*
 * Stock image record with the same fields and constructor order as Image, kept as a separate type.
 */
package com.quatatra.jti.app.DataBase;

import java.util.Date;

public class ImageStock  {

    public String ImageId;

    public String ImageComment;

    public int ImageOutlet ;

    public String ImagePath;

    public int ImageDriver;

    public Date ImageDate;


    public ImageStock(String imageid, String imagecomment, int imageoutlet, String imagepath, int imagedriver, Date imagedate) {
        ImageId = imageid;
        ImageComment = imagecomment;
        ImageOutlet = imageoutlet;
        ImagePath = imagepath;
        ImageDriver = imagedriver ;
        ImageDate = imagedate;
    }
}
