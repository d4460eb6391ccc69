/*
 * Contacts module of the stand-in OA server: outside contacts (list with paging, search by name or
 * company, save, delete), the companies a contact belongs to (customers, suppliers, agencies,
 * potential customers) and the staff address book. Seeded from contacts.json.
 */
package oaserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Contacts {

    public static class Contact {
        public String id, name, gender, companyType, companyId, companyName, department, title, paperType,
                paperNumber, birthDay, cellphone, telphone, fax, email, address;
        public boolean status;
    }

    public static class Company {
        public String id, name, type, createDate;
    }

    public static class Staff {
        public String id, name, gender, email, mobile, telephone, organizationName;
    }

    static class Data {
        Map<String, List<Company>> companies;
        List<Contact> contacts;
        List<Staff> staff;
    }

    /** companies by companyType as the app sends it: CUSTOMER, SUPPLIER, AGENCY, POTENTIALCUSTOMER */
    public final Map<String, List<Company>> companies;
    public final List<Contact> contacts;
    public final List<Staff> staff;
    private int nextId;

    Contacts(OaServer server) {
        Data data = Seed.load("contacts.json", Data.class);
        companies = data.companies;
        contacts = data.contacts;
        staff = data.staff;
        nextId = contacts.size() + 1;

        server.route("/contact/queryContact", this::queryContacts);
        server.route("/contact/saveContact", this::save);
        server.route("/contact/deleteContact", this::delete);
        server.route("/customer/queryCustomer", r -> queryCompanies(r, "CUSTOMER"));
        server.route("/supplier/querySupplier", r -> queryCompanies(r, "SUPPLIER"));
        server.route("/agency/queryAgency", r -> queryCompanies(r, "AGENCY"));
        server.route("/poCustomer/queryPoCustomer", r -> queryCompanies(r, "POTENTIALCUSTOMER"));
        server.route("/user/getMobileUserList.json", r -> staff(staff));
        server.route("/user/getAddressUserList.json", this::searchStaff);
    }

    public synchronized Contact contact(String id) {
        for (Contact c : contacts) if (c.id.equals(id)) return c;
        return null;
    }

    private static boolean has(String value, String part) {
        return part == null || part.isEmpty() || value != null && value.contains(part);
    }

    /** One page (current from 1, rowCount rows) when rowCount is sent, else every match. */
    private static <T> List<T> page(Request r, List<T> all) {
        int rowCount = r.intParam("rowCount", 0);
        if (rowCount <= 0) return all;
        int from = Math.min(all.size(), (r.intParam("current", 1) - 1) * rowCount);
        return new ArrayList<>(all.subList(from, Math.min(all.size(), from + rowCount)));
    }

    private synchronized Response queryContacts(Request r) {
        List<Contact> found = new ArrayList<>();
        for (Contact c : contacts) {
            if (has(c.name, r.param("name")) && has(c.companyName, r.param("mobileCompanyName"))) found.add(c);
        }
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("total", found.size());
        answer.put("rows", page(r, found));
        return Response.json(answer);
    }

    /**
     * Adds a contact, or updates the one named by id; its company must be one of the given type. An
     * update that sends no company type keeps the contact's company.
     */
    private synchronized Response save(Request r) {
        Map<String, String> answer = new LinkedHashMap<>();
        String id = r.param("id");
        Contact contact = id == null ? new Contact() : contact(id);
        String type = r.param("companyType", "");
        boolean keep = id != null && contact != null && type.isEmpty();
        if (keep) type = contact.companyType;
        String companyId = keep ? contact.companyId : r.param(type.toLowerCase() + ".id");
        Company company = null;
        for (Company c : companies.getOrDefault(type, new ArrayList<>())) {
            if (c.id.equals(companyId)) company = c;
        }
        if (company == null || contact == null) {
            answer.put("result", "false");
            answer.put("msg", company == null ? "公司不存在" : "联系人不存在");
            return Response.json(answer);
        }
        if (id == null) {
            contact.id = "c" + nextId++;
            contacts.add(0, contact);
        }
        contact.name = r.param("name");
        contact.gender = r.param("gender");
        contact.status = "1".equals(r.param("status"));
        contact.companyType = type;
        contact.companyId = company.id;
        contact.companyName = company.name;
        contact.department = r.param("department");
        contact.title = r.param("title");
        contact.paperType = r.param("paperType");
        contact.paperNumber = r.param("paperNumber");
        contact.birthDay = r.param("birthDay");
        contact.cellphone = r.param("cellphone");
        contact.telphone = r.param("telphone");
        contact.fax = r.param("fax");
        contact.email = r.param("email");
        contact.address = r.param("address");
        answer.put("result", "true");
        return Response.json(answer);
    }

    /** id = "a,b," */
    private synchronized Response delete(Request r) {
        List<String> ids = List.of(r.param("id", "").split(","));
        contacts.removeIf(c -> ids.contains(c.id));
        Map<String, String> answer = new LinkedHashMap<>();
        answer.put("result", "true");
        return Response.json(answer);
    }

    private synchronized Response queryCompanies(Request r, String type) {
        List<Company> found = new ArrayList<>();
        for (Company c : companies.get(type)) if (has(c.name, r.param("name"))) found.add(c);
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("rows", page(r, found));
        return Response.json(answer);
    }

    private Response searchStaff(Request r) {
        List<Staff> found = new ArrayList<>();
        for (Staff s : staff) {
            if (has(s.name, r.param("name")) && has(s.organizationName, r.param("organName"))) found.add(s);
        }
        return staff(found);
    }

    private static Response staff(List<Staff> list) {
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("errorCode", "0");
        answer.put("msg", "");
        answer.put("userlist", list);
        return Response.json(answer);
    }
}
