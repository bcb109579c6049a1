/*
 * Comment record holding a string id, a numeric driver id, a java.util.Date timestamp and the
 * comment text, all set by the constructor.
 */
package com.quatatra.jti.app.DataBase;

import java.util.Date;

public class Comment  {

    public String CommentId;

    public int CommentDriver;

    public Date CommentDate;

    public String CommentDescription;

    public Comment(String commentid,int driver,Date date,String description) {
        CommentId = commentid;
        CommentDriver = driver;
        CommentDate = date;
        CommentDescription = description;
    }
}
