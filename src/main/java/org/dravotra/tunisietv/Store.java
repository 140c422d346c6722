package org.dravotra.tunisietv;

// Field names match the JSON keys parsed by Gson.
public class Store {

    /**
     * Renaming a field changes which JSON key fills it. A key missing from the JSON leaves its int
     * at 0 and its String null, so an entry without gof opens the store page.
     */
    private int id;
    // display name
    private String n;
    // package name of the listed app
    private String p;
    private String i;
    private String g;
    // link opened when gof is not 0
    private String f;
    // 0 opens the store page of p, anything else opens f
    private int gof;
    // image url
    private String l;

    public void setId(int id) {
        this.id = id;
    }

    public void setN(String n) {
        this.n = n;
    }

    public void setP(String p) {
        this.p = p;
    }

    public void setI(String i) {
        this.i = i;
    }

    public void setG(String g) {
        this.g = g;
    }

    public void setF(String f) {
        this.f = f;
    }

    public void setGof(int gof) {
        this.gof = gof;
    }

    public void setL(String l) {
        this.l = l;
    }

    public int getId() {
        return id;
    }

    public String getN() {
        return n;
    }

    public String getP() {
        return p;
    }

    public String getI() {
        return i;
    }

    public String getG() {
        return g;
    }

    public String getF() {
        return f;
    }

    public int getGof() {
        return gof;
    }

    public String getL() {
        return l;
    }


}
