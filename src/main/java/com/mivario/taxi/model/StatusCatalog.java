package com.mivario.taxi.model;

/**
 * Resource arrays loaded once by App; a null field is not loaded yet.
 */
public class StatusCatalog {

    public String[] mainTabs;
    public String[] mainTitles;
    public String[] tariffCodes;
    public String[] tariffNames;
    public String[] optionCodes;
    public String[] optionTitles;
    public String[] optionsDesc;
    public String[] statusCodes;
    public String[] statusNames;
}
