/*
 * Holds six public compile-time int constants and nothing else; being constant expressions, their
 * values are copied into any class that references them when it is compiled.
 */
package com.google.android.gms.internal.base.WJU.dgxeicdhfkfchfgtexidoeh;

public final class pljyypruwmsubuplmayqpqllvvvja {
    public static final int USKNAHTUMR = 503722488;
    public static final int UFMUEVJHBX = -1219616672;
    public static final int PXBZVXPFLZ = -1174690241;
    public static final int UYPSGXBUDZ = -19768327;
    public static final int TVNFHLMFRE = -1994829227;
    public static final int QGHLGAOGEN = -1148447485;

}
