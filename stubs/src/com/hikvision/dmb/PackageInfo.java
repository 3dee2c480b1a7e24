// Stand-in for the Hikvision DMB SDK (no registry serves it): the description of a protected (watched) package.
package com.hikvision.dmb;

public class PackageInfo {
    public String packageName;
    public String className;
    public boolean autoStart;
    public String signMD5;
    public String pubKey;

    public PackageInfo(String packageName, String className, boolean autoStart, String signMD5, String pubKey) {
        this.packageName = packageName;
        this.className = className;
        this.autoStart = autoStart;
        this.signMD5 = signMD5;
        this.pubKey = pubKey;
    }
}
