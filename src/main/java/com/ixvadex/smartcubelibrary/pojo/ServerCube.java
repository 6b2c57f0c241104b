/*
 * Holds the attributes of one cube as plain mutable state: an int id, a name, a boolean flag and a
 * set of path strings, each reached only through its own getter and setter pair. No method
 * computes, checks or converts anything, so whatever a setter receives, including null or an empty
 * string, is what the matching getter later returns. Four groups of six numbered string fields
 * share one layout, one field per index 1 to 6. Because they are separate fields rather than an
 * array, code that walks all six of a group must call each numbered accessor in turn.
 */
package com.ixvadex.smartcubelibrary.pojo;

/**
 * Has only the implicit no-argument constructor, so a new instance starts with id 0, isPro false
 * and every String field null until the setters are called.
 */
public class ServerCube {

    /**
     * Nothing here enforces uniqueness or a range, so negative values and duplicates across
     * instances are stored as given.
     */
    private int id;
    private String name;
    /**
     * Read through isPro() and written through setPro(boolean), which JavaBeans naming maps to a
     * property called pro rather than isPro.
     */
    private boolean isPro;
    private String pathCubeFolder;
    private String pathJsonSettings;
    private String pathImageCubePreview;

    private String pathImageBackground;
    private String pathImageThumbBackground;


    /**
     * First of four six-field groups; index n in one group has no link in code to index n in
     * another, so keeping the groups in step is left to whoever fills them.
     */
    private String pathImageFaceOriginal1;
    private String pathImageFaceOriginal2;
    private String pathImageFaceOriginal3;
    private String pathImageFaceOriginal4;
    private String pathImageFaceOriginal5;
    private String pathImageFaceOriginal6;


    private String pathImageFace1;
    private String pathImageFace2;
    private String pathImageFace3;
    private String pathImageFace4;
    private String pathImageFace5;
    private String pathImageFace6;

    /**
     * Thumbnail paths are set independently of the full-size face paths above, so setting one does
     * not fill the other.
     */
    private String pathImageThumbFace1;
    private String pathImageThumbFace2;
    private String pathImageThumbFace3;
    private String pathImageThumbFace4;
    private String pathImageThumbFace5;
    private String pathImageThumbFace6;


    private String pathImageFaceLayer1;
    private String pathImageFaceLayer2;
    private String pathImageFaceLayer3;
    private String pathImageFaceLayer4;
    private String pathImageFaceLayer5;
    private String pathImageFaceLayer6;



    public int getId() {
        return id;
    }

    /**
     * Returns null until setPathCubeFolder is called; no other path field is derived from this
     * value.
     */
    public String getPathCubeFolder() {
        return pathCubeFolder;
    }

    /**
     * Stores the string as given; the other path fields are not rewritten when the folder changes,
     * so they keep whatever values they already held.
     */
    public void setPathCubeFolder(String pathCubeFolder) {
        this.pathCubeFolder = pathCubeFolder;
    }

    public void setId(int id) {
        this.id = id;
    }

    public boolean isPro() {
        return isPro;
    }

    /**
     * The parameter is named pro, so the plain assignment reaches the field without a this
     * qualifier.
     */
    public void setPro(boolean pro) {
        isPro = pro;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPathJsonSettings() {
        return pathJsonSettings;
    }

    public void setPathJsonSettings(String pathJsonSettings) {
        this.pathJsonSettings = pathJsonSettings;
    }

    public String getPathImageCubePreview() {
        return pathImageCubePreview;
    }

    public void setPathImageCubePreview(String pathImageCubePreview) {
        this.pathImageCubePreview = pathImageCubePreview;
    }

    public String getPathImageThumbBackground() {
        return pathImageThumbBackground;
    }

    public void setPathImageThumbBackground(String pathImageThumbBackground) {
        this.pathImageThumbBackground = pathImageThumbBackground;
    }

    /**
     * Each numbered thumbnail getter reads only its own field, e.g. getPathImageThumbFace3 returns
     * only what setPathImageThumbFace3 stored, or null if it was never called.
     */
    public String getPathImageThumbFace1() {
        return pathImageThumbFace1;
    }

    public void setPathImageThumbFace1(String pathImageThumbFace1) {
        this.pathImageThumbFace1 = pathImageThumbFace1;
    }

    public String getPathImageThumbFace2() {
        return pathImageThumbFace2;
    }

    public void setPathImageThumbFace2(String pathImageThumbFace2) {
        this.pathImageThumbFace2 = pathImageThumbFace2;
    }

    public String getPathImageThumbFace3() {
        return pathImageThumbFace3;
    }

    public void setPathImageThumbFace3(String pathImageThumbFace3) {
        this.pathImageThumbFace3 = pathImageThumbFace3;
    }

    public String getPathImageThumbFace4() {
        return pathImageThumbFace4;
    }

    public void setPathImageThumbFace4(String pathImageThumbFace4) {
        this.pathImageThumbFace4 = pathImageThumbFace4;
    }

    public String getPathImageThumbFace5() {
        return pathImageThumbFace5;
    }

    public void setPathImageThumbFace5(String pathImageThumbFace5) {
        this.pathImageThumbFace5 = pathImageThumbFace5;
    }

    public String getPathImageThumbFace6() {
        return pathImageThumbFace6;
    }

    public void setPathImageThumbFace6(String pathImageThumbFace6) {
        this.pathImageThumbFace6 = pathImageThumbFace6;
    }




    public String getPathImageBackground() {
        return pathImageBackground;
    }

    public void setPathImageBackground(String pathImageBackground) {
        this.pathImageBackground = pathImageBackground;
    }

    /**
     * The six face getters follow the same one-field-per-index rule, with no fallback to the
     * original or thumbnail value of the same index.
     */
    public String getPathImageFace1() {
        return pathImageFace1;
    }

    public void setPathImageFace1(String pathImageFace1) {
        this.pathImageFace1 = pathImageFace1;
    }

    public String getPathImageFace2() {
        return pathImageFace2;
    }

    public void setPathImageFace2(String pathImageFace2) {
        this.pathImageFace2 = pathImageFace2;
    }

    public String getPathImageFace3() {
        return pathImageFace3;
    }

    public void setPathImageFace3(String pathImageFace3) {
        this.pathImageFace3 = pathImageFace3;
    }

    public String getPathImageFace4() {
        return pathImageFace4;
    }

    public void setPathImageFace4(String pathImageFace4) {
        this.pathImageFace4 = pathImageFace4;
    }

    public String getPathImageFace5() {
        return pathImageFace5;
    }

    public void setPathImageFace5(String pathImageFace5) {
        this.pathImageFace5 = pathImageFace5;
    }

    public String getPathImageFace6() {
        return pathImageFace6;
    }

    public void setPathImageFace6(String pathImageFace6) {
        this.pathImageFace6 = pathImageFace6;
    }


    /**
     * Layer paths are a separate group of their own; nothing here combines a layer with its face
     * of the same index.
     */
    public String getPathImageFaceLayer1() {
        return pathImageFaceLayer1;
    }

    public void setPathImageFaceLayer1(String pathImageFaceLayer1) {
        this.pathImageFaceLayer1 = pathImageFaceLayer1;
    }

    public String getPathImageFaceLayer2() {
        return pathImageFaceLayer2;
    }

    public void setPathImageFaceLayer2(String pathImageFaceLayer2) {
        this.pathImageFaceLayer2 = pathImageFaceLayer2;
    }

    public String getPathImageFaceLayer3() {
        return pathImageFaceLayer3;
    }

    public void setPathImageFaceLayer3(String pathImageFaceLayer3) {
        this.pathImageFaceLayer3 = pathImageFaceLayer3;
    }

    public String getPathImageFaceLayer4() {
        return pathImageFaceLayer4;
    }

    public void setPathImageFaceLayer4(String pathImageFaceLayer4) {
        this.pathImageFaceLayer4 = pathImageFaceLayer4;
    }

    public String getPathImageFaceLayer5() {
        return pathImageFaceLayer5;
    }

    public void setPathImageFaceLayer5(String pathImageFaceLayer5) {
        this.pathImageFaceLayer5 = pathImageFaceLayer5;
    }

    public String getPathImageFaceLayer6() {
        return pathImageFaceLayer6;
    }

    public void setPathImageFaceLayer6(String pathImageFaceLayer6) {
        this.pathImageFaceLayer6 = pathImageFaceLayer6;
    }




    public String getPathImageFaceOriginal1() {
        return pathImageFaceOriginal1;
    }

    public void setPathImageFaceOriginal1(String pathImageFaceOriginal1) {
        this.pathImageFaceOriginal1 = pathImageFaceOriginal1;
    }

    public String getPathImageFaceOriginal2() {
        return pathImageFaceOriginal2;
    }

    public void setPathImageFaceOriginal2(String pathImageFaceOriginal2) {
        this.pathImageFaceOriginal2 = pathImageFaceOriginal2;
    }

    public String getPathImageFaceOriginal3() {
        return pathImageFaceOriginal3;
    }

    public void setPathImageFaceOriginal3(String pathImageFaceOriginal3) {
        this.pathImageFaceOriginal3 = pathImageFaceOriginal3;
    }

    public String getPathImageFaceOriginal4() {
        return pathImageFaceOriginal4;
    }

    public void setPathImageFaceOriginal4(String pathImageFaceOriginal4) {
        this.pathImageFaceOriginal4 = pathImageFaceOriginal4;
    }

    public String getPathImageFaceOriginal5() {
        return pathImageFaceOriginal5;
    }

    public void setPathImageFaceOriginal5(String pathImageFaceOriginal5) {
        this.pathImageFaceOriginal5 = pathImageFaceOriginal5;
    }

    public String getPathImageFaceOriginal6() {
        return pathImageFaceOriginal6;
    }

    /**
     * Last of the six original-face setters; as with every setter here, a second call simply
     * overwrites the first value.
     */
    public void setPathImageFaceOriginal6(String pathImageFaceOriginal6) {
        this.pathImageFaceOriginal6 = pathImageFaceOriginal6;
    }


}
