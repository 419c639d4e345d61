/*
 * SOAP 1.1 reading and writing for the back-office SOAP server stand-in (see BackOfficeServer):
 * reads an ASMX-style request (<Op xmlns="http://tempuri.org/"> with one child per parameter) with
 * org.w3c.dom, and writes the replies the app's readers walk (results, DataSets, parameter lists,
 * faults).
 */
package stubs.server;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public final class Soap {
    public static final String NS = "http://tempuri.org/";
    static final String XSI = "http://www.w3.org/2001/XMLSchema-instance";

    private Soap() {}

    /** The operation element of a request and its parameter elements, by local name. */
    public static final class Request {
        /** The operation: the SOAPAction's, as ASMX routes by it, else the body element's name. */
        public String op;
        public final LinkedHashMap<String, Element> params = new LinkedHashMap<>();
        /** "user:password" of the request's Basic authorization; ":" when it has none. */
        public String credenciales = ":";

        Request(String op) {
            this.op = op;
        }

        public Element param(String name) {
            return DataStore.val(params, name);
        }

        /** Text of a simple parameter; null when absent or nil. */
        public String text(String name) {
            Element e = param(name);
            return e == null ? null : Soap.text(e);
        }

        public String text(String name, String def) {
            String v = text(name);
            return v == null ? def : v;
        }

        public int integer(String name) {
            return (int) DataStore.num(text(name));
        }

        /** The fields of an object parameter (child name → text, nil → null), or null when absent. */
        public Map<String, String> object(String name) {
            Element e = param(name);
            return e == null ? null : fields(e);
        }

        /** The first parameter that holds child elements: the object of a Guardar*. */
        public Map<String, String> firstObject() {
            for (Element e : params.values()) if (!children(e).isEmpty()) return fields(e);
            return null;
        }
    }

    public static Request parse(byte[] body) throws Exception {
        DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
        f.setNamespaceAware(true);
        f.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
        f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        Document doc = f.newDocumentBuilder().parse(new ByteArrayInputStream(body));
        Element env = doc.getDocumentElement();
        Element bodyEl = null;
        for (Element c : children(env)) if ("Body".equals(local(c))) bodyEl = c;
        if (bodyEl == null) throw new IllegalArgumentException("No soap:Body");
        List<Element> ops = children(bodyEl);
        if (ops.isEmpty()) throw new IllegalArgumentException("Empty soap:Body");
        Element opEl = ops.get(0);
        Request r = new Request(local(opEl).trim());
        for (Element p : children(opEl)) r.params.put(local(p), p);
        return r;
    }

    static String local(Node n) {
        String l = n.getLocalName();
        if (l == null) {
            l = n.getNodeName();
            int i = l.indexOf(':');
            if (i >= 0) l = l.substring(i + 1);
        }
        return l;
    }

    public static List<Element> children(Element e) {
        List<Element> out = new ArrayList<>();
        for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling())
            if (n.getNodeType() == Node.ELEMENT_NODE) out.add((Element) n);
        return out;
    }

    static boolean nil(Element e) {
        String v = e.getAttributeNS(XSI, "nil");
        if (v == null || v.isEmpty()) v = e.getAttribute("i:nil");
        if (v == null || v.isEmpty()) v = e.getAttribute("xsi:nil");
        return "true".equalsIgnoreCase(v) || "1".equals(v);
    }

    public static String text(Element e) {
        return nil(e) ? null : e.getTextContent();
    }

    public static Map<String, String> fields(Element e) {
        Map<String, String> m = new LinkedHashMap<>();
        for (Element c : children(e)) m.put(local(c), text(c));
        return m;
    }

    /** The objects held by a list parameter (each child element with children of its own). */
    public static List<Map<String, String>> list(Element e) {
        List<Map<String, String>> out = new ArrayList<>();
        if (e == null) return out;
        for (Element c : children(e)) if (!children(c).isEmpty()) out.add(fields(c));
        return out;
    }

    // ---- writing --------------------------------------------------------------------------------

    public static String esc(String s) {
        StringBuilder sb = new StringBuilder(s.length() + 16);
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '&': sb.append("&amp;"); break;
                case '"': sb.append("&quot;"); break;
                case '\r': sb.append("&#xD;"); break;
                default:
                    if (c < 0x20 && c != '\n' && c != '\t') continue;
                    sb.append(c);
            }
        }
        return sb.toString();
    }

    /** <name>value</name>; the empty string gives <name /> and null leaves the element out. */
    public static void el(StringBuilder sb, String name, String value) {
        if (value == null) return;
        if (value.isEmpty()) sb.append('<').append(name).append(" />");
        else sb.append('<').append(name).append('>').append(esc(value)).append("</").append(name).append('>');
    }

    public static String envelope(String bodyContent) {
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
            + "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\""
            + " xmlns:xsi=\"" + XSI + "\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\">"
            + "<soap:Body>" + bodyContent + "</soap:Body></soap:Envelope>";
    }

    /** <OpResponse xmlns="http://tempuri.org/"><OpResult>inner</OpResult></OpResponse>. */
    public static String response(String op, String resultInner) {
        StringBuilder sb = new StringBuilder();
        sb.append('<').append(op).append("Response xmlns=\"").append(NS).append("\">");
        if (resultInner == null) sb.append('<').append(op).append("Result />");
        else sb.append('<').append(op).append("Result>").append(resultInner).append("</").append(op).append("Result>");
        sb.append("</").append(op).append("Response>");
        return envelope(sb.toString());
    }

    public static String primitive(String op, String value) {
        return response(op, esc(value));
    }

    /** A DataSet diffgram of the rows; columns whose names start with '_' stay on the server. */
    public static String dataSet(List<Map<String, String>> rows) {
        StringBuilder sb = new StringBuilder();
        sb.append("<diffgr:diffgram xmlns:msdata=\"urn:schemas-microsoft-com:xml-msdata\"")
            .append(" xmlns:diffgr=\"urn:schemas-microsoft-com:xml-diffgram-v1\"");
        if (rows.isEmpty()) return sb.append(" />").toString();
        sb.append("><NewDataSet xmlns=\"\">");
        int i = 0;
        for (Map<String, String> row : rows) {
            sb.append("<Table diffgr:id=\"Table").append(i + 1).append("\" msdata:rowOrder=\"").append(i).append("\">");
            for (Map.Entry<String, String> c : row.entrySet())
                if (!c.getKey().startsWith("_")) el(sb, c.getKey(), c.getValue());
            sb.append("</Table>");
            i++;
        }
        return sb.append("</NewDataSet></diffgr:diffgram>").toString();
    }

    public static String fault(String code, String message) {
        return envelope("<soap:Fault><faultcode>soap:" + code + "</faultcode><faultstring>" + esc(message)
            + "</faultstring><detail /></soap:Fault>");
    }
}
