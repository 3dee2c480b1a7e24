package application.classlib;

import application.classlib.Apps.PmApp;
import application.defaultcontent.TemplateFile;
import application.library.models.PmAppFile;
import application.library.models.QuestStyleFile;

import java.util.ArrayList;

/**
 * Files a synchronize found obsolete; they are deleted once it has finished. Only one of the lists (or the
 * campaign) is set per entry. _SubFolder is the folder (or file prefix) they lie in.
 */
public class Files2Delete {
    public ArrayList<Media> _Files;
    public ArrayList<TemplateFile> _DefContentFiles;
    public ArrayList<QuestStyleFile> _QuestStyleFiles;
    public ArrayList<PmAppFile> _AppFiles;
    public Campaign _Campaign;
    public String _SubFolder;
    public PmApp _PmAppOfAppFiles;
    public String _AppFilesRootFolder;

    public Files2Delete(ArrayList<Media> files, ArrayList<TemplateFile> defContentFiles, ArrayList<QuestStyleFile> questStyleFiles,
                        ArrayList<PmAppFile> appFiles, Campaign campaign, String subFolder) {
        _Files = files;
        _DefContentFiles = defContentFiles;
        _QuestStyleFiles = questStyleFiles;
        _AppFiles = appFiles;
        _Campaign = campaign;
        _SubFolder = subFolder;
    }
}
