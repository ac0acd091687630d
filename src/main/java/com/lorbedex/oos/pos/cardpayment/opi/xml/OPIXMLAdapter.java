/*
 * Converts between TerminalMessage objects and the OPI XML text exchanged with the card terminal.
 * serialize builds a DOM document from the message's type, type value, ids and result, adds
 * POSdata or a TotalAmount depending on the kind of message, and writes it with a Transformer in
 * the message's encoding. parse reads a byte stream back into a plain TerminalMessage and fills
 * Terminal, Tender, Output and PrivateData from the root's child elements. Both directions match
 * enum constants by their exact names, so the constant names in TerminalMessage and Output must be
 * spelled as in the OPI XML.
 */
package com.lorbedex.oos.pos.cardpayment.opi.xml;

import com.lorbedex.oos.pos.cardpayment.opi.service.TerminalMessage;
import com.lorbedex.oos.pos.cardpayment.opi.service.pos.Authorisation;
import com.lorbedex.oos.pos.cardpayment.opi.service.pos.Output;
import com.lorbedex.oos.pos.cardpayment.opi.service.pos.PrivateData;
import com.lorbedex.oos.pos.cardpayment.opi.service.pos.Tender;
import com.lorbedex.oos.pos.cardpayment.opi.service.pos.Terminal;
import com.lorbedex.oos.pos.cardpayment.opi.service.pos.Workstation;
import com.lorbedex.oos.pos.cardpayment.opi.service.request.CardPaymentRequest;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.joda.money.Money;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Writes terminal messages as OPI XML and reads the terminal's XML back. The root element is the
 * message type (ServiceRequest, CardServiceRequest, DeviceResponse ...), its attribute RequestType
 * the type value; ApplicationSender and WorkstationID come from the message or, when it has none,
 * from the workstation.
 */
public class OPIXMLAdapter {

    private static final Logger LOG = LoggerFactory.getLogger(OPIXMLAdapter.class);

    /**
     * Supplies ApplicationSender and WorkstationID whenever the message being written has none of
     * its own. parse never reads it.
     */
    private final Workstation workstation;

    public OPIXMLAdapter(Workstation workstation) {
        this.workstation = workstation;
    }

    /**
     * Requests carry POSdata with the current time, a card payment or refund its TotalAmount.
     * SequenceID is written for device messages, TerminalID and OverallResult when set.
     */
    public String serialize(TerminalMessage message) {
        try {
            Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
            document.setXmlStandalone(true);
            // The root tag is the Type constant's name, e.g. Type.CardServiceRequest becomes
            // <CardServiceRequest>. Renaming a constant therefore changes what the terminal
            // receives.
            Element root = document.createElement(message.getType().name());
            document.appendChild(root);

            if (message.getTypeValue() != null) {
                root.setAttribute("RequestType", message.getTypeValue().name());
            }
            // A value set on the message wins over the workstation's. When both are null, the
            // attribute is left out rather than written empty.
            String applicationSender = message.getApplicationSender() != null
                    ? message.getApplicationSender() : workstation.getApplicationSender();
            if (applicationSender != null) {
                root.setAttribute("ApplicationSender", applicationSender);
            }
            String workstationId = message.getWorkstationId() != null
                    ? message.getWorkstationId() : workstation.getWorkstationId();
            if (workstationId != null) {
                root.setAttribute("WorkstationID", workstationId);
            }
            if (message.getTerminalId() != null) {
                root.setAttribute("TerminalID", message.getTerminalId());
            }
            // RequestID is written unconditionally, unlike the attributes above, so every outgoing
            // message carries one.
            root.setAttribute("RequestID", String.valueOf(message.getRequestId()));

            // Device messages get a SequenceID. Service and card service requests instead get
            // POSdata with the local time in the pattern yyyy-MM-dd'T'HH:mm:ss, without a zone.
            // Any other type gets neither.
            switch (message.getType()) {
            case DeviceRequest:
            case DeviceResponse:
                root.setAttribute("SequenceID", String.valueOf(message.getSequenceId()));
                break;
            case ServiceRequest:
            case CardServiceRequest:
                Element posData = document.createElement("POSdata");
                Element timeStamp = document.createElement("POSTimeStamp");
                // A new SimpleDateFormat is created per call, so no formatter is shared between
                // threads. The English locale keeps the digits in ASCII.
                timeStamp.setTextContent(new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.ENGLISH).format(new Date()));
                posData.appendChild(timeStamp);
                root.appendChild(posData);
                break;
            default:
                break;
            }

            if (message.getResult() != null) {
                root.setAttribute("OverallResult", message.getResult().name());
            }

            // Only CardPaymentRequest carries an amount. Its constructor has already made the
            // amount non-negative, so a refund is written with a positive value.
            if (message instanceof CardPaymentRequest) {
                Money amount = ((CardPaymentRequest) message).getAmount();
                Element totalAmount = document.createElement("TotalAmount");
                totalAmount.setAttribute("Currency", amount.getCurrencyUnit().getCode());
                // toPlainString never uses exponent notation. For example, EUR 12.50 becomes
                // Currency="EUR" with text 12.50, keeping the currency's scale.
                totalAmount.setTextContent(amount.getAmount().toPlainString());
                root.appendChild(totalAmount);
            }

            Transformer transformer = TransformerFactory.newInstance().newTransformer();
            // The declaration is kept and names the message's encoding, so the terminal learns how
            // to decode the bytes.
            transformer.setOutputProperty(OutputKeys.ENCODING, message.getEncoding());
            transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "no");
            StringWriter writer = new StringWriter();
            transformer.transform(new DOMSource(document), new StreamResult(writer));
            return writer.toString();
        } catch (ParserConfigurationException | TransformerException e) {
            // A configuration failure of the XML library is rethrown unchecked, so callers of
            // serialize handle no checked exception.
            throw new IllegalStateException("could not write OPI message " + message, e);
        }
    }

    /**
     * Reads one message in the given encoding. Returns null for XML it cannot read or a root
     * element that is no known message type. An OverallResult that no Result constant names is
     * read as Unknown, an Output for another device target is left out.
     */
    public TerminalMessage parse(InputStream input, String encoding) {
        try {
            InputSource source = new InputSource(input);
            // The caller-given encoding is set on the source, so the parser decodes the bytes with
            // it.
            source.setEncoding(encoding);
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            try {
                // Any input with a DOCTYPE then fails with a SAXException, and parse returns null
                // for it.
                factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            } catch (ParserConfigurationException e) {
                // Android's parser knows no such feature and loads no external entities.
            }
            Element root = factory.newDocumentBuilder().parse(source).getDocumentElement();

            // The match is exact and case-sensitive, e.g. "cardservicerequest" is rejected as an
            // unknown type.
            TerminalMessage.Type type = valueOf(TerminalMessage.Type.class, root.getTagName());
            if (type == null) {
                LOG.warn("unknown terminal message type '{}'", root.getTagName());
                return null;
            }

            // Even a reply to a CardPaymentRequest comes back as a plain TerminalMessage, with no
            // amount.
            TerminalMessage message = new TerminalMessage();
            message.setType(type);
            message.setEncoding(encoding);
            // An unknown or absent RequestType leaves the type value null without any log entry.
            message.setTypeValue(valueOf(TerminalMessage.TypeValue.class, attribute(root, "RequestType")));
            message.setApplicationSender(attribute(root, "ApplicationSender"));
            message.setWorkstationId(attribute(root, "WorkstationID"));
            message.setTerminalId(attribute(root, "TerminalID"));
            // A RequestID or SequenceID that is not an integer throws NumberFormatException. The
            // catch below turns that into a null result for the whole message.
            if (attribute(root, "RequestID") != null) {
                message.setRequestId(Integer.parseInt(attribute(root, "RequestID")));
            }
            if (attribute(root, "SequenceID") != null) {
                message.setSequenceId(Integer.parseInt(attribute(root, "SequenceID")));
            }
            // An absent OverallResult leaves the result unset. A present but unknown one becomes
            // Unknown, so callers can tell it apart from a missing one.
            String overallResult = attribute(root, "OverallResult");
            if (overallResult != null) {
                TerminalMessage.Result result = valueOf(TerminalMessage.Result.class, overallResult);
                message.setResult(result != null ? result : TerminalMessage.Result.Unknown);
            }

            // Only direct children of the root are read. When a name repeats, the later element
            // replaces what the earlier one set on the message.
            for (Element element : childElements(root)) {
                String name = element.getTagName();
                if ("Terminal".equals(name)) {
                    Terminal terminal = new Terminal();
                    terminal.setTerminalId(attribute(element, "TerminalID"));
                    terminal.setStan(attribute(element, "STAN"));
                    message.setTerminal(terminal);
                } else if ("Tender".equals(name)) {
                    Tender tender = new Tender();
                    for (Element tenderElement : childElements(element)) {
                        if ("Authorisation".equals(tenderElement.getTagName())) {
                            Authorisation authorisation = new Authorisation();
                            authorisation.setCardCircuit(attribute(tenderElement, "CardCircuit"));
                            authorisation.setMerchant(attribute(tenderElement, "Merchant"));
                            authorisation.setReceiptNumber(attribute(tenderElement, "ReceiptNumber"));
                            authorisation.setCardPAN(attribute(tenderElement, "CardPAN"));
                            tender.setAuthorisation(authorisation);
                        }
                    }
                    message.setTender(tender);
                } else if ("Output".equals(name)) {
                    // An Output without an OutDeviceTarget attribute also yields null here and is
                    // skipped.
                    Output.DeviceTarget deviceTarget = valueOf(Output.DeviceTarget.class, attribute(element, "OutDeviceTarget"));
                    if (deviceTarget == null) {
                        LOG.info("Output for device target '{}' left out", attribute(element, "OutDeviceTarget"));
                        continue;
                    }
                    List<String> lines = new ArrayList<String>();
                    // Lines keep document order and their whitespace. Non-TextLine children are
                    // ignored, and nested text inside a TextLine is concatenated.
                    for (Element textLine : childElements(element)) {
                        if ("TextLine".equals(textLine.getTagName())) {
                            lines.add(textLine.getTextContent());
                        }
                    }
                    // The message holds one Output, so when several match, only the last one is
                    // kept.
                    message.setOutput(new Output(deviceTarget, lines));
                } else if ("PrivateData".equals(name)) {
                    // PrivateData is trimmed of surrounding whitespace and newlines but otherwise
                    // kept as raw text.
                    message.setPrivateData(new PrivateData(element.getTextContent().trim()));
                }
            }
            return message;
        } catch (ParserConfigurationException | SAXException | IOException | NumberFormatException e) {
            // Every read failure ends up as the same null return. The cause is only in the log.
            LOG.error("could not read terminal message", e);
            return null;
        }
    }

    /**
     * Returns null for an absent attribute (the DOM gives an empty string).
     */
    private static String attribute(Element element, String name) {
        // This distinguishes an absent attribute from one set to "", which is returned as "".
        return element.hasAttribute(name) ? element.getAttribute(name) : null;
    }

    /**
     * Text, comment and other non-element nodes are skipped. For example, the whitespace between
     * indented elements never reaches the loops above.
     */
    private static List<Element> childElements(Element parent) {
        List<Element> elements = new ArrayList<Element>();
        NodeList children = parent.getChildNodes();
        for (int i = 0; i < children.getLength(); i++) {
            if (children.item(i).getNodeType() == Node.ELEMENT_NODE) {
                elements.add((Element) children.item(i));
            }
        }
        return elements;
    }

    /**
     * Unlike Enum.valueOf, this returns null instead of throwing for a null or unknown name.
     * Callers choose their own fallback, as OverallResult does with Unknown.
     */
    private static <E extends Enum<E>> E valueOf(Class<E> enumType, String name) {
        if (name == null) {
            return null;
        }
        for (E constant : enumType.getEnumConstants()) {
            if (constant.name().equals(name)) {
                return constant;
            }
        }
        return null;
    }
}
