package com.quatatra.jti.app.DataBase;

/**
 * A planned visit of a route template. The JSON key of the week is "VisittemplateWeek".
 */
public class VisitTemplate {

    public int VisitTemplateId;

    public int VisitTemplateOutlet;

    public int VisitTemplateRoute;

    public int VisitTemplateSequence;

    public String VisitTemplateDayofWeek;

    public int VisittemplateWeek;

    public int VisitTemplateDay;

    public String VisitTemplateSubRoute;
}
