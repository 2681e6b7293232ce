/*
 * Classifies an operating-system description string into a type index and, for Windows, a subtype.
 * init normalises "Win" and "NT" spellings and picks the type from the first caracterizacion token
 * found in the original uppercase text. It then passes the normalised text to Software.init, which
 * fills version, release, build and descripcion, and uses those to choose the subtype. getNombre,
 * getSubtipoDen, is64bit and esPosix derive readable or boolean views from that state.
 */
package Telneno.Infra;

public class SistemaOperativo extends Software {

    private static final long serialVersionUID = -7425864583575457296L;

    public static final int tipo_sistemaOperativo_DESCONOCIDO = -1;

    public static final int tipo_sistemaOperativo_DOS = 0;

    public static final int tipo_sistemaOperativo_WINDOWS = 1;

    public static final int tipo_sistemaOperativo_MACINTOSH = 2;

    public static final int tipo_sistemaOperativo_OS_400 = 3;

    public static final int tipo_sistemaOperativo_LINUX = 4;

    public static final int tipo_sistemaOperativo_SOLARIS = 5;

    public static final int tipo_sistemaOperativo_AIX = 6;

    public static final int tipo_sistemaOperativo_IRIX = 7;

    public static final int tipo_sistemaOperativo_TRU64 = 8;

    public static final int tipo_sistemaOperativo_HPUX = 9;

    public static final int tipo_sistemaOperativo_FREEBSD = 10;

    public static final int tipo_sistemaOperativo_NETBSD = 11;

    public static final int tipo_sistemaOperativo_ANDROID = 12;

    public static final int subTipo_sistemaOperativo_SIN_ESPECIFICAR = -1;

    public static final int subTipo_sistemaOperativo_WINDOWS_NT = 0;

    public static final int subTipo_sistemaOperativo_WINDOWS_XP = 1;

    public static final int subTipo_sistemaOperativo_WINDOWS_ME = 2;

    public static final int subTipo_sistemaOperativo_WINDOWS_95 = 3;

    public static final int subTipo_sistemaOperativo_WINDOWS_98 = 4;

    public static final int subTipo_sistemaOperativo_WINDOWS_2000 = 5;

    public static final int subTipo_sistemaOperativo_WINDOWS_NET = 6;

    public static final int subTipo_sistemaOperativo_WINDOWS_7 = 7;

    public static final int subTipo_sistemaOperativo_WINDOWS_8 = 8;

    public static final int subTipo_sistemaOperativo_WINDOWS_VISTA = 9;

    public static final int subTipo_sistemaOperativo_WINDOWS_10 = 10;

    public static final int subTipo_sistemaOperativo_ANDROID = 11;

    /**
     * Indexed by tipo, so its order must match the type constants 0 to 12; caracterizacion follows
     * the same order.
     */
    public static final String[] nombre = { "DOS", "Windows", "MacIntosh", "OS/400", "Linux", "Solaris", "AIX", "Irix", "Tru64",
            "HP-UX", "FreeBSD", "NetBSD", "Android"

    };

    /**
     * Tokens are searched in array order and the first hit wins; "LINUX; ANDROID 10" matches
     * "LINUX" at index 4 before "ANDROID" at 12, so it is typed as Linux.
     */
    public static final String[] caracterizacion = { "DOS", "WIN", "MAC", "400", "LINUX", "SUNOS", "AIX", "IRIX", "TRU64", "HP-UX",
            "FREEBSD", "NETBSD", "ANDROID"
    };

    int tipo = tipo_sistemaOperativo_DESCONOCIDO;

    int subTipo = subTipo_sistemaOperativo_SIN_ESPECIFICAR;

    String cSoftSpec = "";

    public SistemaOperativo() {
        super();
    }

    public SistemaOperativo(String softSpec) {
        super();
        init(softSpec);
        // The original, unnormalised text is kept after init because getSubtipoDen searches it for
        // "XP".
        this.cSoftSpec = softSpec;
    }

    public int getTipo() {
        return tipo;
    }

    public String getNombre() {
        String cNombre;
        try {
            // Unknown type is -1, which throws an index exception that is caught here and gives
            // "DESCONOCIDO".
            cNombre = nombre[getTipo()];
        } catch (Throwable t) {
            cNombre = "DESCONOCIDO";
        }
        return cNombre;
    }

    /**
     * Builds "version.release.build" and stops at the first null part, so version 5 with no
     * release gives "5", and a null version gives "". For Windows, known version and release pairs
     * are then replaced by names. The checks run in sequence, so a later match overrides an
     * earlier one: version 6, release 1 gives "7" even if the text contains "XP".
     */
    public String getSubtipoDen() {
        int nTipoSO = getTipo();
        Integer nVersion = getVersion();
        Integer nRelease = getRelease();
        Integer nBuild = getBuild();
        String cDen = "";
        if (nVersion != null) {
            cDen = String.valueOf(nVersion);
            if (nRelease != null) {
                cDen = cDen.concat(".").concat(String.valueOf(nRelease));
                if (nBuild != null) {
                    cDen = cDen.concat(".").concat(String.valueOf(nBuild));
                }
            }
            if (nTipoSO == SistemaOperativo.tipo_sistemaOperativo_WINDOWS) {
                if (new Integer(5).equals(nVersion) && new Integer(0).equals(nRelease)) {
                    cDen = "2000";
                }
                // && binds tighter than ||, so "XP" anywhere in the stored text is enough on its
                // own.
                if (new Integer(5).equals(nVersion) && new Integer(1).equals(nRelease)
                        || (this.cSoftSpec.indexOf("XP") != -1)) {
                    cDen = "XP";
                }
                if (new Integer(5).equals(nVersion) && new Integer(2).equals(nRelease)) {
                    cDen = "2003";
                }
                if (new Integer(6).equals(nVersion) && new Integer(0).equals(nRelease)) {
                    cDen = "Vista";
                }
                if (new Integer(6).equals(nVersion) && new Integer(1).equals(nRelease)) {
                    cDen = "7";
                }
                if (new Integer(6).equals(nVersion) && new Integer(2).equals(nRelease)) {
                    cDen = "8";
                }
                if (new Integer(6).equals(nVersion) && new Integer(3).equals(nRelease)) {
                    cDen = "8.1";
                }
                if (new Integer(10).equals(nVersion)) {
                    cDen = "10";
                }
            }
        }
        return cDen;
    }

    /**
     * Uses Software's agent text, uppercased; a null agent gives false, and any of WOW64, WIN64 or
     * X64 gives true.
     */
    public boolean is64bit() {
        boolean lResul = false;
        String cUserAgent = super.getAgentInfo();
        cUserAgent = cUserAgent == null ? "" : cUserAgent.toUpperCase();
        if (cUserAgent.indexOf("WOW64") != -1 || cUserAgent.indexOf("WIN64") != -1 || cUserAgent.indexOf("X64") != -1) {
            lResul = true;
        }
        return lResul;
    }

    @Override
    public void init(String softSpec) {
        // A null description leaves the type unknown and skips Software.init and the subtype
        // entirely.
        if (softSpec == null) {
            return;
        }
        // Captured before the substitutions, so type detection sees the original text, not the
        // rewritten one.
        String uSoftSpec = softSpec.toUpperCase();

        //Sustituir cadena de "Win" por "Windows "
        if (softSpec.toUpperCase().indexOf("WIN") != -1 && softSpec.toUpperCase().indexOf("WINDOWS") == -1) {
            softSpec = sustiTexto(softSpec.toUpperCase(), "WIN", "Windows ");
        }

        //Sustituir "NT" por "NT " cuando la cadena contiene "Windows"
        if (softSpec.toUpperCase().indexOf("WINDOWS") != -1 && softSpec.toUpperCase().indexOf("NT") != -1) {
            softSpec = sustiTexto(softSpec.toUpperCase(), "NT", "NT ");
        }
        for (int i = 0, j = caracterizacion.length; i < j; i++) {
            if (uSoftSpec.indexOf(caracterizacion[i]) > -1) {
                this.tipo = i;
                break;
            }
        }
        // Software parses the normalised string, and setSubTipo must follow because it reads the
        // version, release and descripcion that this call fills.
        super.init(softSpec);
        setSubTipo(softSpec);
    }

    /**
     * Only Windows gets a subtype; other types keep SIN_ESPECIFICAR. Branches are tried in order,
     * so 98 and 95 are checked before the 5.x and 6.x pairs. 6.2 and 6.3 both map to WINDOWS_8. NT
     * 4 is reached only if no ME or 9X marker was found first.
     */
    private void setSubTipo(String softSpec) {
        if (tipo == tipo_sistemaOperativo_WINDOWS) {
            if (new Integer(98).equals(this.version)) {
                this.subTipo = subTipo_sistemaOperativo_WINDOWS_98;
            } else if (new Integer(95).equals(this.version)) {
                this.subTipo = subTipo_sistemaOperativo_WINDOWS_95;
            } else if (new Integer(5).equals(this.version) && new Integer(0).equals(this.release)
                    || new Integer(2000).equals(this.version)) {
                this.subTipo = subTipo_sistemaOperativo_WINDOWS_2000;
            } else if (new Integer(5).equals(this.version) && new Integer(1).equals(this.release)
                    || (softSpec.indexOf("XP") != -1)) {
                this.subTipo = subTipo_sistemaOperativo_WINDOWS_XP;
            } else if (new Integer(5).equals(this.version) && new Integer(2).equals(this.release)) {
                this.subTipo = subTipo_sistemaOperativo_WINDOWS_NET;
            } else if (new Integer(6).equals(this.version) && new Integer(0).equals(this.release)) {
                this.subTipo = subTipo_sistemaOperativo_WINDOWS_VISTA;
            } else if (new Integer(6).equals(this.version) && new Integer(1).equals(this.release)) {
                this.subTipo = subTipo_sistemaOperativo_WINDOWS_7;
            } else if (new Integer(6).equals(this.version) && new Integer(2).equals(this.release)) {
                this.subTipo = subTipo_sistemaOperativo_WINDOWS_8;
            } else if (new Integer(6).equals(this.version) && new Integer(3).equals(this.release)) {
                this.subTipo = subTipo_sistemaOperativo_WINDOWS_8;
            } else if (new Integer(10).equals(this.version)) {
                this.subTipo = subTipo_sistemaOperativo_WINDOWS_10;
            } else if (this.descripcion.indexOf("ME") != -1 || this.descripcion.toUpperCase().indexOf("9X") != -1
                    || softSpec.indexOf("ME") != -1) {
                this.subTipo = subTipo_sistemaOperativo_WINDOWS_ME;
            } else if (new Integer(4).equals(this.version)) {
                this.subTipo = subTipo_sistemaOperativo_WINDOWS_NT;
            } else {
                this.subTipo = subTipo_sistemaOperativo_SIN_ESPECIFICAR;
            }
        }
    }

    public int getSubTipo() {
        return this.subTipo;
    }

    /**
     * True for every type above OS/400, that is Linux through Android; unknown, DOS, Windows,
     * Macintosh and OS/400 give false.
     */
    public boolean esPosix() {
        if (tipo > tipo_sistemaOperativo_OS_400) {
            return true;
        }
        return false;
    }

    /**
     * Replaces every occurrence from left to right and resumes the search after the inserted text,
     * so a replacement that contains the search text, as "NT" to "NT ", does not loop. Any null
     * argument returns _cadena unchanged, and an empty search string skips the loop.
     */
    private String sustiTexto(String _cadena, String _susti, String _por) {
        String cResul = _cadena;
        if (_cadena == null || _susti == null || _por == null) return cResul;
        int nLonSusti = _susti.length();
        int nLonPor = _por.length();
        StringBuffer cSB = new StringBuffer(_cadena);
        int nPos = 0;
        while (_susti.length() != 0) {
            nPos = cSB.toString().indexOf(_susti, nPos);
            if (nPos > -1) {
                cSB.replace(nPos, nPos + nLonSusti, _por);
                nPos = nPos + nLonPor;
            }
            if (nPos <= -1) break;
        }
        cResul = cSB.toString();
        return cResul;
    }
}
