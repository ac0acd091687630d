/*
 * Collects the kitchen tickets of one bill and groups them for printing. The add methods build a
 * text key from product, note, sales type, course, fraction, parent and tenders. Items with the
 * same key merge into one KitchenTicket with a summed quantity, and products without a printer id
 * are dropped. Announce tickets merge the same way by their own key. For printing, the list gives
 * its distinct printer ids, each printer's tickets sorted by parent, product and course, and the
 * announce tickets sorted by course with non-in-house ones last.
 */
package com.lorbedex.oos.pos.business.engine;

import com.lorbedex.oos.common.types.LocalDate;
import com.lorbedex.oos.pos.business.peripheral.Printable;
import com.lorbedex.oos.pos.entity.Product;
import com.lorbedex.oos.pos.entity.SalesType;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Kitchen Ticket List (KTL)
 * Any printable items which make up a single kitchen ticket list or
 * a single collection of courses.
 * 
 * The ticket entries may be grouped by course and different product types
 * may go to different printers.
 *
 */
public class KitchenTicketList implements Serializable, Printable {
	private static final long serialVersionUID = -4889836920583967549L;
	public final long billId;
	public final LocalDate bookingDate;
	public final String billCashier;
	public final Integer slotNumber;
	/**
	 * Kept apart from billCashier; the constructor leaves it null until setTicketCashier is
	 * called.
	 */
	public String ticketCashier;
	
	public List<AnnounceTicket> announceTickets = new ArrayList<>();
	
	/**
	 * Keyed by ticketKey; the two add methods put entries here, and both skip products without a
	 * printer id.
	 */
	public final Map<String,KitchenTicket> tickets = new HashMap<>();
	
	public boolean hasDifferentCourses;
	
	public static class AnnounceTicket {
		public final String groupName;
		public List<AnnounceTicketLine> lines = new ArrayList<>();
		public int quantity;
		public final String note;
		public final SalesType salesType;
		public final Integer course;
		public final BigDecimal fractionInput;
		public final String fractionUnit;
		
		public AnnounceTicket(String groupName, int quantity, SalesType salesType, Integer course, String note, BigDecimal fractionInput, String fractionUnit) {
			this.groupName = groupName;
			this.quantity = quantity;
			this.note = note;
			this.salesType = salesType;
			this.course = course;
			this.fractionInput = fractionInput;
			this.fractionUnit = fractionUnit;
		}
		
		/**
		 * Lines with the same name and course merge by adding their quantities. Example: adding
		 * line key "Fries/2" with quantity 1 and then with quantity 2 leaves one line of quantity
		 * 3.
		 */
		public void addLine(AnnounceTicketLine line) {
			for (AnnounceTicketLine l : lines) {
				if (l.getKey().equals(line.getKey())) {
					l.quantity = l.quantity + line.quantity;
					return;
				}
			}
			lines.add(line);
		}
		
		/**
		 * The key covers every field except quantity, plus each line's key in order, each prefixed
		 * by ":/". Because the lines are part of it, adding a line changes the key of a ticket
		 * already held in a list.
		 */
		public String getKey() {
			StringBuilder k = new StringBuilder(groupName + "/" + salesType + "/" + course + "/" + note
					+ "/" + fractionInput + "/" + fractionUnit);
			for (AnnounceTicketLine l : lines) {
				k.append(":");
				k.append("/");
				k.append(l.getKey());
			}
			return k.toString();
		}
		
		/**
		 *  Order by course ascending, non in-house last
		 */
		public Integer getSortOrder() {
			// A non-in-house ticket gets 99 whatever its course; an in-house ticket without a
			// course sorts as 0.
			if (salesType != SalesType.IN_HOUSE) return 99;
			return course != null ? course : 0;
		}
	}
	
	public static class AnnounceTicketLine {
		public final String name;
		public int quantity;
		public Integer course;
		
		public AnnounceTicketLine(String name, int quantity, Integer course) {
			this.name = name;
			this.quantity = quantity;
			this.course = course;
		}
		
		public String getKey() {
			return name + "/" + course;
		}
	}
	
	public static class KitchenTicket implements Serializable {
		private static final long serialVersionUID = 3409925606003132816L;
		public final Product product;
		public final BigDecimal fractionInput;
		public final String fractionUnit;

		public int quantity;
		public final String note;
		public final SalesType salesType;
		public final Integer course;
		public final Integer slotNumber;
		public final String parentName;
		public final String parentNote;
		public Map<Long,KitchenTicketTender> tenders = new LinkedHashMap<>();
		
		/**
		 * Quantity starts at 0 and is raised by the add methods. The tenders map is stored as
		 * given, not copied, and both fraction fields are null here.
		 */
		public KitchenTicket(Product product,String note, SalesType salesType, Integer course, Integer slotNumber, String parentName, String parentNote, Map tenders) {
			this.product = product;
			this.fractionInput = null;
			this.fractionUnit = null;
			quantity = 0;
			this.note = note;
			this.salesType = salesType;
			this.course = course;
			this.slotNumber = slotNumber;
			this.parentName = parentName;
			this.parentNote = parentNote;
			this.tenders = tenders;
		}
		
		public KitchenTicket(Product product, BigDecimal fractionInput, String fractionUnit, String note, SalesType salesType, Integer course, Integer slotNumber, String parentName, String parentNote, Map tenders) {
			this.product = product;
			this.fractionInput = fractionInput;
			this.fractionUnit = fractionUnit;
			quantity = 0;
			this.note = note;
			this.salesType = salesType;
			this.course = course;
			this.slotNumber = slotNumber;
			this.parentName = parentName;
			this.parentNote = parentNote;
			this.tenders = tenders;
		}
		
		/**
		 * List sort key for kitchen ticket section
		 */
		public String getSortKey() {
			// Tickets without a parent use "ZZZ", so they usually follow named parents, and the
			// course is compared as text. Example: "Menu:Soup:1" sorts before "ZZZ:Bread:0", and
			// course 10 sorts before course 2.
			return (parentName == null ? "ZZZ" : parentName) + ":"
					+ (product != null ? product.name : "-") + ":" + (course != null ? (""+course) : "0");
		}
		@Override
		public String toString() {
			return new StringBuilder(getClass().getName()+hashCode()).append('[').append("product:")
				.append(this.product).append(",slotNumber:").append(this.slotNumber)
				.append(",quantity:").append(this.quantity)
				.append(",fractionInput:").append(this.fractionInput)
				.append(",fractionUnit:").append(this.fractionUnit)
				.append(",note:").append(this.note).append(",salesType:").
				append(this.salesType).append(",course:").append(this.course).append(",parentName:")
				.append(this.parentName).append(",parentNote:").append(this.parentNote).append(']')
				.toString();
		}
	}

	public static class KitchenTicketTender implements Serializable {
		private static final long serialVersionUID = 3409925606003132816L;
		public final Product product;
		public int quantity;
		
		public KitchenTicketTender(Product product, int quantity) {
			this.product = product;
			this.quantity = quantity;
		}
		
		@Override
		public String toString() {
			return ""+product.id + "=" + quantity;
		}
		
	}
	
	public static class CourseCallTicket implements Printable {
		public final long billId;
		public final LocalDate bookingDate;
		public final String cashier;
		public final int slotNumber;
		public final Date timestamp;

		public final int course;
		
		public CourseCallTicket(long billId, LocalDate bookingDate, String cashier, int course, int slotNumber, Date timestamp) {
			this.billId = billId;
			this.bookingDate = bookingDate;
			this.cashier = cashier;
			this.course = course;
			this.slotNumber = slotNumber;
			this.timestamp = timestamp;
		}
	}

	/**
	 * Not set by the constructor; KitchenTicketPrintRunner fills it from the print service just
	 * before it sends the announce job.
	 */
	public Long announcePrinterId;

	/**
	 * Package-private. The slot number given here is copied into every KitchenTicket that the add
	 * methods create.
	 */
	KitchenTicketList(long billId, LocalDate bookingDate, String cashier, Integer slotNumber) {
		this.billId = billId;
		this.bookingDate = bookingDate;
		this.billCashier = cashier;
		this.slotNumber = slotNumber;
	}
	
	private String ticketKey(long productId, String note, SalesType salesType, Integer course, BigDecimal fractionInput, String fractionUnit, String parentName, String parentNote, Map tenders) {
		// Most fields are joined with ";", but sales type and course, and also fraction input and
		// unit, are joined with no separator, and nulls appear as the text "null". A plain ticket
		// therefore gets the same key as a fraction ticket whose two fraction values are null.
		return productId + ":" + note + ";" + salesType + course + ";" + fractionInput + fractionUnit + ";" + parentName + ";" + parentNote + ";" + buildTenderKey(tenders);
	}
	
	private String buildTenderKey(Map tenders) {
		if (tenders == null || tenders.isEmpty()) return "";
		StringBuilder tenderKey = new StringBuilder();
		// Each tender adds its product id, "=" and its absolute quantity, in the map's iteration
		// order and with no separator between tenders. Example: product 5 with quantity -2 and
		// product 9 with quantity 1 give "5=29=1", the same as quantity 2 for product 5. Values
		// that are not KitchenTicketTender make the loop throw ClassCastException.
		for (KitchenTicketTender kt : (Collection<KitchenTicketTender>) tenders.values()) {
			tenderKey.append(kt.product.id);
			tenderKey.append("=");
			tenderKey.append(Math.abs(kt.quantity));
		}
		return tenderKey.toString();
	}
	
	public void addAnnounceTicket(AnnounceTicket announceTicket) {
		for (AnnounceTicket at : this.announceTickets) {
			if (at.getKey().equals(announceTicket.getKey())) {
				// Only the ticket quantity is added; the incoming ticket's line quantities are not
				// merged into the existing lines.
				at.quantity = at.quantity + announceTicket.quantity;
				return;
			}
		}
		this.announceTickets.add(announceTicket);
	}
	
	public void addKitchenTicket(Product product, int quantity, String note, SalesType salesType, Integer course, String parentName, String parentNote, Map tenders) {
		// A product without a printer id produces no ticket and is ignored without notice.
		if (product.printerId == null) {
			return;
		}
		String key = ticketKey(product.id, note, salesType, course, null, null, parentName, parentNote, tenders);
		KitchenTicket ticket = tickets.get(key);
		if (ticket == null) {
			// The first call for a key creates the ticket with quantity 0, and every call then
			// adds its own quantity. Calls with 2 and then 3 for the same key leave one ticket of
			// 5.
			ticket = new KitchenTicket(product, note, salesType, course, slotNumber, parentName, parentNote, tenders);
			this.tickets.put(key, ticket);
		}
		ticket.quantity += quantity; 
	}

	public void addKitchenTicketWithFraction(Product product, int quantity, String note, SalesType salesType, Integer course,
			BigDecimal fractionInput, String fractionUnit, String parentName, String parentNote, Map tenders) {
		if (product.printerId == null) {
			return;
		}
		String key = ticketKey(product.id, note, salesType, course, fractionInput, fractionUnit, parentName, parentNote, tenders);
		KitchenTicket ticket = tickets.get(key);
		if (ticket == null) {
			ticket = new KitchenTicket(product, fractionInput, fractionUnit, note, salesType, course, slotNumber, parentName, parentNote, tenders);
			this.tickets.put(key, ticket);
		}
		ticket.quantity += quantity; 
	}

	public List getSortedAnnounceTickets() {
		// Sorts the held list in place and returns that same list. The sort is stable, so tickets
		// with the same sort order keep their insertion order.
		Collections.sort(announceTickets, new Comparator<AnnounceTicket>() {
			public int compare(AnnounceTicket a1, AnnounceTicket a2) {
				return a1.getSortOrder().compareTo(a2.getSortOrder());
			}
		});
		return announceTickets;
	}
	
	public List getPrinterIds() {
		// A set removes duplicate ids, so the order of the returned list is not defined.
		Set printerIds = new HashSet();
		for (KitchenTicket kt : tickets.values()) {
			Long printerId = kt.product.printerId;
			if (printerId != null)
				printerIds.add(printerId);
		}
		return new ArrayList(printerIds);
	}
	
	public List<KitchenTicket> getTicketsForPrinter(long printerId) {
		List<KitchenTicket> list = new ArrayList<>();
		for (KitchenTicket kt : tickets.values()) {
			// The product's Long printer id is unboxed for the comparison, so values are compared,
			// not references.
			if (kt.product.printerId == printerId) list.add(kt);
		}
		Collections.sort(list, new Comparator<KitchenTicket>() {
			public int compare(KitchenTicket o1, KitchenTicket o2) {
				return o1.getSortKey().compareToIgnoreCase(o2.getSortKey());
			}
		});
		return list;
	}
	
	public void setAnnouncePrinterId(Long id) {
		this.announcePrinterId = id;
	}
	
	public void setTicketCashier(String cashier) {
		this.ticketCashier = cashier;
	}

	@Override
	public String toString() {
		return new StringBuilder(getClass().getName()+hashCode()).append('[').append("products:").append(tickets.size())
				.append(']').toString();
	}
	
}
