package application.classlib;

/**
 * The logged-in user, as the login reply gives it; stored as JSON under "_Pmuser". A user without _ID is a failed login.
 * _Password and _Potato are kept encrypted.
 */
public class PmUser {
    public String _ID;
    public String _UserName;
    public String _Password;
    public String _CompanyID;
    public String _CompanyTitle;
    public String _CountryID;
    public String _CountryName;
    public String _BranchID;
    public String _BranchName;
    public String _Potato;
    public String _PotatoVersion;
}
