    } catch (ParseException e) {
      throw new RuntimeException(e);
    }
    throw new RuntimeException();
