/*
 * Stands in for: the GGuard backend's database, as seed data for StandInServer. All seed data
 * lives here, in one place; every new StandInServer gets a fresh copy. Image files named here
 * are plain solid-colour placeholder PNGs, one colour per kind, generated in memory.
 */
package server;

import java.io.ByteArrayOutputStream;
import java.math.BigDecimal;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

final class Seed {
    private Seed() {}

    static final long DAY = 24 * 3600L;

    static void load(StandInServer s, long now) {
        s.states.add(new StandInServer.State("1", "Selangor"));
        s.states.add(new StandInServer.State("2", "Pulau Pinang"));

        // Vehicle brands -> model -> car size ("M", "L", "XL", the sizes of the price tiers).
        brand(s, "Perodua", "Axia", "M", "Myvi", "M", "Alza", "L");
        brand(s, "Proton", "Saga", "M", "Persona", "M", "X70", "XL");
        brand(s, "Honda", "City", "M", "Civic", "L", "CR-V", "XL");
        brand(s, "Toyota", "Vios", "M", "Camry", "L", "Fortuner", "XL");

        // Products, each with packages; a tier is {size, priceNormal, pricePromo}, "0.00" = no
        // struck-through price. 3 tiers M/L/XL, or 1 tier "ALL" that fits every car size.
        StandInServer.Product wash = product(s, "1", "Car Wash", "service", "1", "carwash.png", now - 200 * DAY);
        pkg(s, wash, "1", "Express Wash", "Exterior hand wash and dry.\nTyre shine included.", "30", "0",
                tier("M", "0.00", "20.00"), tier("L", "0.00", "25.00"), tier("XL", "0.00", "30.00"));
        pkg(s, wash, "2", "Premium Wash & Wax", "Hand wash, clay bar and carnauba wax.\nInterior vacuum included.", "90", "0",
                tier("M", "90.00", "80.00"), tier("L", "110.00", "100.00"), tier("XL", "130.00", "120.00"));
        StandInServer.Product detail = product(s, "2", "Interior Detailing", "service", "2", "detailing.png", now - 180 * DAY);
        pkg(s, detail, "3", "Interior Deep Clean", "Seats, carpets and roof lining shampooed.\nDashboard and trims dressed.", "180", "0",
                tier("M", "180.00", "150.00"), tier("L", "200.00", "170.00"), tier("XL", "230.00", "200.00"));
        pkg(s, detail, "4", "Odour Removal", "Ozone treatment of the cabin and air-con vents.", "60", "0",
                tier("ALL", "0.00", "60.00"));
        StandInServer.Product coat = product(s, "3", "Paint Protection", "product", "3", "coating.png", now - 150 * DAY);
        pkg(s, coat, "5", "Nano Ceramic Coating", "Two-layer ceramic coating with a 12-month warranty.", "360", "1",
                tier("M", "900.00", "750.00"), tier("L", "1000.00", "850.00"), tier("XL", "1200.00", "950.00"));
        pkg(s, coat, "6", "Windscreen Rain Repellent", "Hydrophobic glass treatment for the windscreen.", "30", "0",
                tier("ALL", "50.00", "40.00"));

        // Branches in two states; rating seeds: {sum of ratings, number of reviews}.
        branch(s, "1", "GGuard Shah Alam", "Shah Alam", "Selangor", "12, Jalan Plumbum 7/102, Seksyen 7", "40000",
                "3.0733", "101.5185", "03-55110001", "012-3450001", "Service Centre", "Farid Hassan", 13, 3, "1", "2", "3");
        branch(s, "2", "GGuard Petaling Jaya", "Petaling Jaya", "Selangor", "8, Jalan SS 2/61", "47300",
                "3.1073", "101.6067", "03-78760002", "012-3450002", "Service Centre", "Mei Ling Tan", 9, 2, "1", "2");
        branch(s, "3", "GGuard George Town", "George Town", "Pulau Pinang", "21, Lebuh Pantai", "10300",
                "5.4141", "100.3288", "04-26100003", "012-3450003", "Service Centre", "Ravi Kumar", 0, 0, "1", "3");
        branch(s, "4", "GGuard Bayan Lepas", "Bayan Lepas", "Pulau Pinang", "3, Jalan Mayang Pasir 2", "11950",
                "5.2945", "100.2593", "04-64300004", "012-3450004", "Kiosk", "Nurul Izzah Omar", 4, 1, "1", "2");

        post(s.gallery, "gallery", s, "1", "Grand opening in Shah Alam", "Our flagship service centre opened its doors.", now - 120 * DAY, "opening1.png", "opening2.png");
        post(s.gallery, "gallery", s, "2", "Ceramic coating at work", "Before and after a two-layer nano ceramic coating.", now - 60 * DAY, "coating1.png");
        post(s.gallery, "gallery", s, "3", "Community car wash day", "Proceeds went to the local food bank.", now - 20 * DAY, "community1.png", "community2.png");
        post(s.newsfeed, "newsfeed", s, "1", "Raya promotion", "20% off the Premium Wash & Wax all month.", now - 30 * DAY, "raya.png");
        post(s.newsfeed, "newsfeed", s, "2", "New branch in Bayan Lepas", "Our first kiosk in Penang is now open.", now - 10 * DAY, "bayanlepas1.png", "bayanlepas2.png");
        post(s.newsfeed, "newsfeed", s, "3", "G-Points double week", "Earn double G-Points on every paid booking this week.", now - 2 * DAY, "gpoints.png");

        // Booking stages shown by bookingStatus: {serviceId, title, description, image}.
        String[][] stages = {
                {"1", "Booked", "Your booking is confirmed.", "booked.png"},
                {"2", "Received", "We have received your car.", "received.png"},
                {"3", "Washing", "Your car is being worked on.", "washing.png"},
                {"4", "Ready", "Your car is ready for collection.", "ready.png"}};
        for (String[] st : stages) {
            s.stages.add(st);
            s.files.put("service/" + st[0] + "/" + st[3], png("service"));
        }

        // The existing customer: "+60" "123456789", one car, one unused reward, two paid bookings
        // (one dated in the past and not yet rated, one dated three days ahead).
        StandInServer.Customer aina = new StandInServer.Customer("1", "+60", "123456789", "Aina Rahman");
        aina.email = "aina.rahman@example.com";
        aina.points = 240;
        StandInServer.Car myvi = new StandInServer.Car("1", "Perodua", "Myvi", "M", "WXY 1234", now - 90 * DAY);
        aina.cars.add(myvi);
        aina.rewards.add(new StandInServer.Reward("1", "Birthday treat: RM 5.00 off any package", new BigDecimal("5.00")));
        s.customers.add(aina);
        StandInServer.Booking past = s.price(new StandInServer.Booking("1", aina.id, "2", "1", myvi, now - 2 * DAY, now - 5 * DAY), null);
        past.paid = true;
        StandInServer.Booking ahead = s.price(new StandInServer.Booking("2", aina.id, "3", "2", myvi, now + 3 * DAY, now - DAY), null);
        ahead.paid = true;
        s.bookings.add(past);
        s.bookings.add(ahead);
    }

    private static void brand(StandInServer s, String brand, String... modelSize) {
        LinkedHashMap<String, String> models = new LinkedHashMap<String, String>();
        for (int i = 0; i < modelSize.length; i += 2) models.put(modelSize[i], modelSize[i + 1]);
        s.vehicles.put(brand, models);
    }

    private static StandInServer.Product product(StandInServer s, String id, String name, String type, String order, String image, long added) {
        StandInServer.Product p = new StandInServer.Product(id, name, type, order, image, added);
        s.products.add(p);
        s.files.put("product/" + id + "/" + image, png("product"));
        return p;
    }

    private static String[] tier(String size, String normal, String promo) {
        return new String[] {size, normal, promo};
    }

    private static void pkg(StandInServer s, StandInServer.Product p, String id, String name, String description,
                            String minutes, String days, String[]... tiers) {
        StandInServer.Package k = new StandInServer.Package(id, p.id, name, description, minutes, days, Arrays.asList(tiers));
        String image = "package" + id + ".png";
        k.images.add(image);
        s.files.put("package/" + id + "/" + image, png("package"));
        p.packages.add(k);
    }

    private static void branch(StandInServer s, String id, String name, String city, String state, String address,
                               String postal, String lat, String lng, String office, String mobile, String type,
                               String executive, int ratingSum, int reviews, String... productIds) {
        StandInServer.Branch b = new StandInServer.Branch();
        b.id = id; b.name = name; b.city = city; b.state = state; b.address = address; b.postalCode = postal;
        b.lat = lat; b.lng = lng; b.officeNo = office; b.mobileNo = mobile; b.type = type; b.executive = executive;
        b.ratingSum = ratingSum; b.reviews = reviews;
        b.productIds.addAll(Arrays.asList(productIds));
        for (String image : new String[] {"front.png", "bay.png"}) {
            b.images.add(image);
            s.files.put("branch/" + id + "/" + image, png("branch"));
        }
        s.branches.add(b);
    }

    private static void post(List<StandInServer.Post> list, String kind, StandInServer s, String id, String title,
                             String description, long added, String... images) {
        StandInServer.Post p = new StandInServer.Post(id, title, description, added);
        for (String image : images) {
            p.images.add(image);
            s.files.put(kind + "/" + id + "/" + image, png(kind));
        }
        list.add(p);
    }

    // ---- placeholder images: a 96x64 solid-colour RGB PNG per kind ----

    private static final LinkedHashMap<String, byte[]> PNGS = new LinkedHashMap<String, byte[]>();

    static synchronized byte[] png(String kind) {
        byte[] png = PNGS.get(kind);
        if (png == null) {
            int rgb = kind.equals("branch") ? 0x1E88E5 : kind.equals("product") ? 0x43A047 : kind.equals("package") ? 0xFB8C00
                    : kind.equals("gallery") ? 0x8E24AA : kind.equals("newsfeed") ? 0xE53935 : 0x00897B;
            png = solidPng(96, 64, rgb);
            PNGS.put(kind, png);
        }
        return png;
    }

    static byte[] solidPng(int w, int h, int rgb) {
        try {
            ByteArrayOutputStream raw = new ByteArrayOutputStream();
            DeflaterOutputStream z = new DeflaterOutputStream(raw);
            for (int y = 0; y < h; y++) {
                z.write(0); // filter: none
                for (int x = 0; x < w; x++) {
                    z.write(rgb >> 16); z.write(rgb >> 8); z.write(rgb);
                }
            }
            z.close();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'});
            byte[] ihdr = new byte[13];
            putInt(ihdr, 0, w); putInt(ihdr, 4, h);
            ihdr[8] = 8; ihdr[9] = 2; // 8 bits, truecolour
            chunk(out, "IHDR", ihdr);
            chunk(out, "IDAT", raw.toByteArray());
            chunk(out, "IEND", new byte[0]);
            return out.toByteArray();
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
        byte[] len = new byte[4], crc = new byte[4];
        putInt(len, 0, data.length);
        byte[] t = type.getBytes(java.nio.charset.StandardCharsets.US_ASCII);
        CRC32 c = new CRC32();
        c.update(t); c.update(data);
        putInt(crc, 0, (int) c.getValue());
        out.write(len, 0, 4); out.write(t, 0, 4); out.write(data, 0, data.length); out.write(crc, 0, 4);
    }

    private static void putInt(byte[] b, int at, int v) {
        b[at] = (byte) (v >>> 24); b[at + 1] = (byte) (v >>> 16); b[at + 2] = (byte) (v >>> 8); b[at + 3] = (byte) v;
    }
}
