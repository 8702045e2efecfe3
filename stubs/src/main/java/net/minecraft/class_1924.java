// Stand-in for Minecraft: EntityView (entity queries and entity collision shapes).
package net.minecraft;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

public interface class_1924 {
    List<class_1297> method_8333(class_1297 except, class_238 box, Predicate<? super class_1297> predicate);

    /** Shapes of entities the given entity collides with inside the box. */
    default List<class_265> method_20743(class_1297 entity, class_238 box) {
        List<class_265> shapes = new ArrayList<>();
        if (box.method_995() < 1.0E-7) return shapes;
        for (class_1297 other : method_8333(entity, box.method_1014(1.0E-7), e -> true)) {
            if (entity == null || entity.method_30948(other)) {
                class_238 b = other.method_5829();
                shapes.add(class_259.method_31943(b.field_1323, b.field_1322, b.field_1321, b.field_1320, b.field_1325, b.field_1324));
            }
        }
        return shapes;
    }
}
