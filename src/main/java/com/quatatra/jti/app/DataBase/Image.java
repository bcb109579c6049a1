/*
 * Image record with a string id, a comment, an outlet id, a file path string, a driver id and a
 * Date.
 */
package com.quatatra.jti.app.DataBase;

import java.util.Date;

public class Image  {

    public String ImageId;

    public String ImageComment;

    public int ImageOutlet ;

    public String ImagePath;

    public int ImageDriver;

    public Date ImageDate;


    public Image(String imageid,String imagecomment,int imageoutlet,String imagepath,int imagedriver,Date imagedate) {
        ImageId = imageid;
        ImageComment = imagecomment;
        ImageOutlet = imageoutlet;
        ImagePath = imagepath;
        ImageDriver = imagedriver ;
        ImageDate = imagedate;
    }
}
