// Stand-in for the shared library of CA Continuous Delivery Director's plugins (the maker's, served by no registry): see README.
package com.ca.cdd.plugins.shared.utils;

import com.ca.cdd.plugins.shared.exceptions.XmlEntityNotFoundException;

import java.io.IOException;
import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class XmlUtils {

    private XmlUtils() {
    }

    public static NodeList getEntitiesByXpath(String xml, String xpath) throws IOException {
        NodeList nodes;
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            Document document = factory.newDocumentBuilder().parse(new InputSource(new StringReader(xml)));
            nodes = (NodeList) XPathFactory.newInstance().newXPath().evaluate(xpath, document, XPathConstants.NODESET);
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new IOException(String.format("Failed reading XML for [%s]", xpath), e);
        }
        if (nodes.getLength() == 0) {
            throw new XmlEntityNotFoundException(xpath);
        }
        return nodes;
    }
}
