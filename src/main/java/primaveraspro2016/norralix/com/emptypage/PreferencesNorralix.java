package primaveraspro2016.norralix.com.emptypage;

/**
 * The empty-page package's preferences. They are the app's own (com.norralix.primavera2018.api
 * .PreferencesNorralix), so setAppColor stores the colour EmptyPage reads through getColor.
 */
public class PreferencesNorralix extends com.norralix.primavera2018.api.PreferencesNorralix {
}
