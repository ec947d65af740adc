/*
 * SAX handler that turns a freemium feed XML into a flat text summary of type_name:value lines
 * held in a static string, and records positive base amounts in Catalog. startElement notes the
 * type attribute of base_amount and content elements and resets the summary when a freemium_feed
 * element starts. characters gathers text while inside an element. endElement trims that text and
 * decides which line, if any, to append. Because the result is static, parses on different handler
 * instances share it and overwrite it.
 */
package com.solsatra.android2d.iap.carrier;

import com.solsatra.android2d.iap.utils.IapUtils;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

public final class FreemiumFeedHandler extends DefaultHandler {
	/**
	 * Shared by all instances and cleared when a freemium_feed element starts.
	 */
	private static String feedResult = "";

	private boolean inElement = false;
	private String textBuffer = null;
	private String amountType = null;

	private String contentType = null;

	public static String getResult() {
		return feedResult;
	}

	@Override
	public final void characters(char[] ch, int start, int length) {
		if (this.inElement) {
			String chunk = new String(ch, start, length);
			// Appends because SAX may deliver one text node in several chunks.
			this.textBuffer += chunk;
		}
	}

	@Override
	public final void endElement(String namespaceURI, String localName, String qName) {
		try {
			this.inElement = false;
			this.textBuffer = this.textBuffer.trim();
			long amount;
			if (localName.equals("base_amount")) {
				if ((amount = IapUtils.parseAmount(this.textBuffer)) > 0L) {
					Catalog.record(this.amountType, amount);
					feedResult += this.amountType + "_" + localName + ":" + amount + "\n";
				}
			} else if (!localName.equals("ideal_tier") && !localName.equals("hard_currency_type") && !localName.equals("volume_calculate") && !localName.equals("managed") && !localName.equals("tracking_uid") && !localName.equals("tier")) {
				// Among tags outside the six listed above, only hard_currency_price adds a line,
				// and its decimal value is cast to long, so 2.5 is written as 2 and values below 1
				// are not written.
				if (localName.equals("hard_currency_price")) {
					if ((amount = (long) IapUtils.parseDecimal(this.textBuffer)) > 0L) {
						feedResult += this.contentType + "_" + localName + ":" + amount + "\n";
					}
				}
			} else if (this.textBuffer != null) {
				// The six listed tags are copied as plain text under the current content type.
				feedResult += this.contentType + "_" + localName + ":" + this.textBuffer + "\n";
			}

			this.textBuffer = "";
		} catch (Exception e) {
		}
	}

	@Override
	public final void startElement(String namespaceURI, String localName, String qName, Attributes atts) {
		// A nested start discards the text gathered so far for the parent element.
		if (this.inElement) {
			this.textBuffer = "";
		}

		this.inElement = true;
		if (localName.equals("freemium_feed")) {
			feedResult = "";
		} else if (localName.equals("base_amount")) {
			this.amountType = atts.getValue("type");
		} else if (localName.equals("content")) {
			this.contentType = atts.getValue("type");
			// Each content element writes its id line at once, and later price lines use the same
			// type as their prefix.
			feedResult += this.contentType + "_id:" + atts.getValue("id") + "\n";
		}
	}
}
