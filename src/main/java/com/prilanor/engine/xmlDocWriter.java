package com.prilanor.engine;

import android.util.Xml;

import org.xmlpull.v1.XmlSerializer;

import java.io.StringWriter;

/**
 * An XML document being written by MiscHelper.startDoc until endDoc stores it.
 */
public class xmlDocWriter {
    public XmlSerializer serializer = Xml.newSerializer();
    /**
     * Collects the document text until endDoc stores it.
     */
    public StringWriter writer = new StringWriter();
}
