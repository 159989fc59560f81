/*
 * SAX handler that collects banks in document order. Each bank element starts a new RateBank
 * appended to the list, and each later num element adds a name/rate pair to the most recent bank.
 * After parsing, getList returns the collected banks.
 */
package com.vellatra.credit.ui.window;

import com.vellatra.credit.model.RateBank;
import com.vellatra.credit.model.RateNumber;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * 解析 assets/rate_data.xml: <bank name=""><num name="3期" rate="0.0075"/></bank>
 */
public class XmlRateHandler extends DefaultHandler {
    private List<RateBank> list = new ArrayList<>();
    private RateBank bank;

    public List<RateBank> getList() {
        return list;
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) {
        // qName is matched, so the element names must appear exactly as bank and num, with no
        // prefix.
        if (qName.equals("bank")) {
            bank = new RateBank(attributes.getValue("name"), new ArrayList<RateNumber>());
            list.add(bank);
        } else if (qName.equals("num") && bank != null) {
            // The rate is passed on as the raw attribute string, e.g. "0.0075", without being
            // parsed.
            bank.getNum().add(new RateNumber(attributes.getValue("name"), attributes.getValue("rate")));
        }
    }
}
