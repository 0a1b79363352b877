package com.prilanor.engine;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;

import java.io.FileInputStream;

/**
 * An XML document read by MiscHelper.openDoc, with the streams that closeOpenDoc releases.
 */
public class xmlDoc {
    /**
     * closeOpenDoc clears these; the tests expect fi to be null afterwards.
     */
    public FileInputStream fis;
    public FileInputStream fi;
    public InputSource bi;
    public Document document;
}
