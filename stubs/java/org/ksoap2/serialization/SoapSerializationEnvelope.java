// Stands in for ksoap2's org.ksoap2.serialization.SoapSerializationEnvelope (not served by any
// reachable registry): writes the request SoapObject (with its plain values, nested SoapObjects,
// KvmSerializable objects and marshalled values) and reads the answer into SoapObject /
// SoapPrimitive trees, ignoring namespaces.
package org.ksoap2.serialization;

import java.io.IOException;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

public class SoapSerializationEnvelope extends SoapEnvelope {

    /** .NET style: the request element declares its namespace as the default one, so its children inherit it. */
    public boolean dotNet;

    private final Map<Class, String[]> typeNames = new HashMap<Class, String[]>();
    private final Map<Class, Marshal> marshals = new HashMap<Class, Marshal>();

    public SoapSerializationEnvelope(int version) {
        super(version);
    }

    public void setOutputSoapObject(Object soapObject) {
        bodyOut = soapObject;
    }

    /** Names the xsi:type written for objects of that class. */
    public void addMapping(String namespace, String name, Class clazz) {
        addMapping(namespace, name, clazz, null);
    }

    /** As addMapping(ns, name, class), with the Marshal that writes values of that class. */
    public void addMapping(String namespace, String name, Class clazz, Marshal marshal) {
        typeNames.put(clazz, new String[] { namespace, name });
        if (marshal != null) {
            marshals.put(clazz, marshal);
        }
    }

    /**
     * The answer's value: null without a body or without properties, the single property, or a
     * Vector of all properties when there are several. A fault is thrown.
     */
    public Object getResponse() throws SoapFault {
        if (bodyIn == null) {
            return null;
        }
        if (bodyIn instanceof SoapFault) {
            throw (SoapFault) bodyIn;
        }
        SoapObject body = (SoapObject) bodyIn;
        int count = body.getPropertyCount();
        if (count == 0) {
            return null;
        }
        if (count == 1) {
            return body.getProperty(0);
        }
        Vector<Object> all = new Vector<Object>();
        for (int i = 0; i < count; i++) {
            all.add(body.getProperty(i));
        }
        return all;
    }

    // ---------------------------------------------------------------- writing

    @Override
    public void write(XmlSerializer writer) throws IOException {
        // Prefixes for the namespaces of the mapped types, declared once on the Envelope.
        Set<String> namespaces = new LinkedHashSet<String>();
        for (String[] type : typeNames.values()) {
            if (!XSD.equals(type[0])) {
                namespaces.add(type[0]);
            }
        }
        int n = 1;
        for (String ns : namespaces) {
            writer.setPrefix("n" + n++, ns);
        }
        super.write(writer);
    }

    @Override
    public void writeBody(XmlSerializer writer) throws IOException {
        if (bodyOut == null) {
            return;
        }
        SoapObject request = (SoapObject) bodyOut;
        String childNs;
        if (dotNet) {
            writer.setPrefix("", request.namespace);
            childNs = request.namespace;
        } else {
            writer.setPrefix("n0", request.namespace);
            childNs = "";
        }
        writer.startTag(request.namespace, request.name);
        writeProperties(writer, request, childNs);
        writer.endTag(request.namespace, request.name);
    }

    private void writeProperties(XmlSerializer writer, SoapObject obj, String ns) throws IOException {
        for (int i = 0; i < obj.getPropertyCount(); i++) {
            Object value = obj.getProperty(i);
            if (value instanceof SoapObject) {
                SoapObject child = (SoapObject) value;
                String childNs = dotNet ? child.namespace : ns;
                writer.startTag(childNs, obj.getPropertyName(i));
                writeProperties(writer, child, childNs);
                writer.endTag(childNs, obj.getPropertyName(i));
            } else {
                writeElement(writer, ns, obj.getPropertyName(i), value);
            }
        }
    }

    private void writeElement(XmlSerializer writer, String ns, String name, Object value) throws IOException {
        writer.startTag(ns, name);
        if (value == null) {
            writer.attribute(XSI, "nil", "true");
        } else if (value instanceof KvmSerializable) {
            writeType(writer, value.getClass());
            KvmSerializable kvm = (KvmSerializable) value;
            Hashtable properties = new Hashtable();
            for (int i = 0; i < kvm.getPropertyCount(); i++) {
                PropertyInfo info = new PropertyInfo();
                kvm.getPropertyInfo(i, properties, info);
                writeElement(writer, ns, info.name, kvm.getProperty(i));
            }
        } else if (value instanceof String || value instanceof Character) {
            writer.attribute(XSI, "type", "d:string");
            writer.text(value.toString());
        } else if (value instanceof Integer || value instanceof Short || value instanceof Byte) {
            writer.attribute(XSI, "type", "d:int");
            writer.text(value.toString());
        } else if (value instanceof Long) {
            writer.attribute(XSI, "type", "d:long");
            writer.text(value.toString());
        } else if (value instanceof Boolean) {
            writer.attribute(XSI, "type", "d:boolean");
            writer.text(value.toString());
        } else {
            Marshal marshal = null;
            for (Class c = value.getClass(); c != null && marshal == null; c = c.getSuperclass()) {
                marshal = marshals.get(c);
                if (marshal != null) {
                    writeType(writer, c);
                }
            }
            if (marshal == null) {
                throw new RuntimeException("Cannot serialize: " + value);
            }
            marshal.writeInstance(writer, value);
        }
        writer.endTag(ns, name);
    }

    private void writeType(XmlSerializer writer, Class clazz) throws IOException {
        String[] type = typeNames.get(clazz);
        if (type != null) {
            String prefix = XSD.equals(type[0]) ? "d" : writer.getPrefix(type[0], true);
            writer.attribute(XSI, "type", prefix + ":" + type[1]);
        }
    }

    // ---------------------------------------------------------------- reading

    /** The Body's first element becomes a SoapObject named like the element. */
    @Override
    public Object parseBody(XmlPullParser parser) throws IOException, XmlPullParserException {
        SoapObject body = new SoapObject(parser.getNamespace(), parser.getName());
        readChildren(parser, body);
        return body;
    }

    /** Reads the children of the element the parser stands on into obj, and returns its text. */
    private String readChildren(XmlPullParser parser, SoapObject obj) throws IOException, XmlPullParserException {
        StringBuilder text = new StringBuilder();
        while (true) {
            int event = parser.next();
            if (event == XmlPullParser.START_TAG) {
                String name = parser.getName();
                obj.addProperty(name, readValue(parser));
            } else if (event == XmlPullParser.TEXT) {
                text.append(parser.getText());
            } else if (event == XmlPullParser.END_TAG) {
                return text.toString();
            } else if (event == XmlPullParser.END_DOCUMENT) {
                throw new XmlPullParserException("unexpected end of document");
            }
        }
    }

    /**
     * One answer element: xsi:nil gives null; child elements give a SoapObject (text between them
     * is ignored); text alone gives a SoapPrimitive; an empty element an empty SoapObject (anyType{}).
     */
    private Object readValue(XmlPullParser parser) throws IOException, XmlPullParserException {
        boolean nil = false;
        for (int i = 0; i < parser.getAttributeCount(); i++) {
            if ("nil".equals(parser.getAttributeName(i))) {
                String value = parser.getAttributeValue(i);
                nil = "true".equals(value) || "1".equals(value);
            }
        }
        if (nil) {
            skip(parser);
            return null;
        }
        SoapObject obj = new SoapObject(parser.getNamespace(), "anyType");
        String text = readChildren(parser, obj);
        if (obj.getPropertyCount() == 0 && text.length() > 0) {
            return new SoapPrimitive(text);
        }
        return obj;
    }
}
