/*
 * Builds a text table of JVM memory use in whole megabytes, with one row for total non-heap, one
 * for total heap and one for every memory pool, non-heap pools first. Values go into parallel
 * lists indexed by row. Each row is then laid out at column offsets sized from the longest entry
 * in each list. main and print write the table to standard output.
 */
package ca.ralvivio.intro;

import java.lang.management.ManagementFactory;
import java.lang.management.MemoryPoolMXBean;
import java.lang.management.MemoryType;
import java.lang.management.MemoryUsage;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Prints memory statistics for
 *  the total heap/non-heap and
 * Each memory pool separately
 * @see ManagementFactory#getMemoryPoolMXBeans()
 */
public final class MemoryStatistics{
    public static void main(String[] args){print();}

    public static String get(){
        StringBuilder text = new StringBuilder();
        // Each call also turns on the memory system's verbose output.
        ManagementFactory.getMemoryMXBean().setVerbose(true);
        List<String> types = new ArrayList<String>();
        List<String> names = new ArrayList<String>();
        List<String> inits = new ArrayList<String>();
        List<String> useds = new ArrayList<String>();
        List<String> maxs  = new ArrayList<String>();
        
        text.append("----- JVM Memory Statictics ------");text.append('\n');
        text.append("ObjectPendingFinalizationCount = "+ManagementFactory.getMemoryMXBean().getObjectPendingFinalizationCount());
        text.append('\n');
        types.add(MemoryType.NON_HEAP.toString());names.add("Total Non-heap");
        // Integer division by 1024*1024 truncates, so 1,572,864 bytes shows as 1, and an undefined
        // size of -1 shows as 0.
        inits.add(String.valueOf((ManagementFactory.getMemoryMXBean().getNonHeapMemoryUsage().getInit()/(1024*1024))));
        useds.add(String.valueOf((ManagementFactory.getMemoryMXBean().getNonHeapMemoryUsage().getUsed()/(1024*1024))));
        maxs.add(String.valueOf((ManagementFactory.getMemoryMXBean().getNonHeapMemoryUsage().getMax()/(1024*1024))));

        types.add(MemoryType.HEAP.toString());names.add("Total Heap");
        inits.add(String.valueOf((ManagementFactory.getMemoryMXBean().getHeapMemoryUsage().getInit()/(1024*1024))));
        useds.add(String.valueOf((ManagementFactory.getMemoryMXBean().getHeapMemoryUsage().getUsed()/(1024*1024))));
        maxs.add(String.valueOf((ManagementFactory.getMemoryMXBean().getHeapMemoryUsage().getMax()/(1024*1024))));

        List<MemoryPoolMXBean> memoryPoolMXBeans = ManagementFactory.getMemoryPoolMXBeans();
        // Negating compareTo on MemoryType, whose constants are declared HEAP then NON_HEAP, puts
        // non-heap pools before heap pools, and the stable sort keeps pools of the same type in
        // their original order.
        Collections.sort(memoryPoolMXBeans, new Comparator<MemoryPoolMXBean>(){
            public int compare(MemoryPoolMXBean o1, MemoryPoolMXBean o2){
                return - o1.getType().compareTo(o2.getType());
            }
        });

        for(MemoryPoolMXBean bean : memoryPoolMXBeans){
            String name = bean.getName();
            MemoryType type = bean.getType();
            MemoryUsage usage = bean.getUsage();
            long init = usage.getInit() / (1024*1024);
            long used = usage.getUsed() / (1024*1024);
            long max  = usage.getMax() / (1024*1024);
            
            names.add(name);
            types.add(type.toString());
            inits.add(String.valueOf(init));
            useds.add(String.valueOf(used));
            maxs.add(String.valueOf(max));
        }
        
        // cname is the width kept for the type column, cinit for the name column, cused for the
        // init value and cmax for the used value, each being the longest entry plus 3.
        int cname = maxLength(types)+3;
        int cinit = maxLength(names) +3;
        int cused = maxLength(inits) +3;
        int cmax = maxLength(useds) +3;
        
        for (int i=0; i<names.size(); i++) {
            int c = 0;
            // insert pushes the 100 spaces right instead of overwriting them, so each piece lands
            // at offset c and the spaces end up as trailing padding; for example, Pool goes at 0
            // and the type at 7, and if the longest type has 11 characters, cname is 14 and the
            // name starts at 21.
            char[] base = new char[100];
            Arrays.fill(base, ' ');
            StringBuilder b = new StringBuilder(new String(base));

            b.insert(0, "Pool");
            c+= 7;
            b.insert(c, types.get(i));
            c+= cname;

            b.insert(c, names.get(i));
            c+= cinit;

            b.insert(c, "init=");
            c+= 5;
            b.insert(c, inits.get(i)+"M");
            c+= cused;

            b.insert(c, "used=");
            c+= 5;
            b.insert(c, useds.get(i)+"M");
            c+= cmax;

            b.insert(c, "max=");
            c+= 4;
            b.insert(c, maxs.get(i)+"M");

            text.append(b);
            text.append('\n');
        }
        return text.toString();
    }

    public static void print(){
        System.out.println(get());
    }
    
    /**
     * Returns 0 for an empty list.
     */
    private static int maxLength(List<String> c){
        int max = 0;
        for(String s : c){
            max = Math.max(max, s.length());
        }
        return max;
    }
}
